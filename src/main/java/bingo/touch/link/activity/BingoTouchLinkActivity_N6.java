/*
 * Task-affinity activity subclass that adds nothing but its own class.
 */
package bingo.touch.link.activity;

public class BingoTouchLinkActivity_N6 extends BingoTouchLinkActivityForTaskAffinity
{}
