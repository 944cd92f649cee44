// Stand-in for the Zebra Link-OS SDK (com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException): a printer of unknown language.
package com.zebra.sdk.printer;


public class ZebraPrinterLanguageUnknownException extends Exception {}
