// Stand-in for Mosby's MvpView (the served AAR is built on the old support library): marks a view a presenter drives.
package com.hannesdorfmann.mosby.mvp;

public interface MvpView {
}
