// Stand-in for Mosby's MvpPresenter (the served AAR is built on the old support library).
package com.hannesdorfmann.mosby.mvp;

public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView(boolean retainInstance);
}
