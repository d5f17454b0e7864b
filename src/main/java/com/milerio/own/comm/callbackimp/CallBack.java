/*
 * Defines a callback contract with three execute variants, each taking a String array named
 * writeFlag.
 */
package com.milerio.own.comm.callbackimp;

public interface CallBack {

    void execute(String [] writeFlag);

    void execute2(String [] writeFlag);

    void execute3(String [] writeFlag);

}
