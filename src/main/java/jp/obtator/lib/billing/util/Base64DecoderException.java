/*
 * Checked exception for a failed Base64 decode, optionally carrying a message.
 */
package jp.obtator.lib.billing.util;

/**
 * Base64 のデコードに失敗した場合の例外.
 */
public class Base64DecoderException extends Exception {
    public Base64DecoderException() {}

    public Base64DecoderException(String s) { super(s); }
}
