/*
 * Checked exception with no message or cause, thrown when MessageParse fails.
 */
package com.unicom.wopay.sys.engine;

public class XmlException extends Exception{}
