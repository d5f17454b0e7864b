package com.selrelix.appsewing.Uitilitys.printer;

/**
 * The command languages of receipt (ESC), label (TSC) and mobile (CPCL) printers.
 */
public enum PrinterCommand {
    ESC, TSC, CPCL
}
