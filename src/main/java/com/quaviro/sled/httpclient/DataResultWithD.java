/*
 * Holds a response whose data sits under a d object with a __count total and a results payload of
 * type T.
 */
package com.quaviro.sled.httpclient;

public class DataResultWithD <T> {
    /**
     * Null until setD is called; getD does not create one.
     */
    protected D<T> d;

    public static class D<T>{
        protected long __count;
        protected T results;

        public long get__count() {
            return __count;
        }

        public void set__count(long __count) {
            this.__count = __count;
        }

        public T getResults() {
            return results;
        }

        public void setResults(T results) {
            this.results = results;
        }
    }

    public D<T> getD() {
        return d;
    }

    public void setD(D<T> d) {
        this.d = d;
    }

}
