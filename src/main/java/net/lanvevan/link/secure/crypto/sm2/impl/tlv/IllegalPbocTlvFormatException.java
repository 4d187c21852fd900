package net.lanvevan.link.secure.crypto.sm2.impl.tlv;

/**
 * PBOC TLV bytes that can't be read as tags, lengths and values.
 */
class IllegalPbocTlvFormatException extends Exception {

    IllegalPbocTlvFormatException(String message) {
        super(message);
    }
}
