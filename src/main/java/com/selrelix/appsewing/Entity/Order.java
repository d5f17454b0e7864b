/*
 * Order header holding ids, a sort value, and part, customer, checker and send-date strings. The
 * department name is not taken from stored data. It is looked up by department id in the shared
 * Api.DepartmentList each time it is read.
 */
package com.selrelix.appsewing.Entity;

import com.selrelix.appsewing.Uitilitys.Api;

public class Order {
    String DepartmentName;
    String checker;
    String customer;
    int department;
    int id;
    String part;
    /**
     * Kept as a String exactly as supplied; nothing here parses it.
     */
    String sendDate;
    int sort;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getDepartment() {
        return this.department;
    }

    public void setDepartment(int department) {
        this.department = department;
    }

    public String getPart() {
        return this.part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getCustomer() {
        return this.customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getChecker() {
        return this.checker;
    }

    public void setChecker(String checker) {
        this.checker = checker;
    }

    public String getSendDate() {
        return this.sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getDepartmentName() {

        // Returns the name of the first entry in Api.DepartmentList whose id equals department, or
        // "" if none matches. For example, department 3 with no entry of id 3 yields "". The
        // result is also written into DepartmentName, so a value given to setDepartmentName lasts
        // only until the next call here.
        this.DepartmentName = Api.DepartmentList.stream().filter(
                (it) -> {
                    return it.getId() == department;
                }
        ).map(BaseDepartment::getName).findFirst().orElse("");
        return this.DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.DepartmentName = departmentName;
    }
}
