/*
 * Slot class the manager hands out, told apart only by its class.
 */
package bingo.touch.link.activity;

public class BingoTouchLinkActivity_N3 extends BingoTouchLinkActivityForTaskAffinity
{}
