/*
 * Wraps a parameter-type array as a map key for Reflector.Cache method lookups. Matchers are equal
 * when their arrays hold the same classes in the same order, and Arrays.hashCode keeps hashCode
 * consistent with that.
 */
package com.quaviro.sled.reflect;

import java.util.Arrays;

public class ClassesMatcher{
    public Class[] classes;
    public ClassesMatcher(Class[] classes){
        this.classes = classes;
    }

    @Override
    public boolean equals(Object o) {
        ClassesMatcher tArg = (ClassesMatcher)o;
        // Arrays of different lengths never match, and two empty arrays are equal.
        if(classes.length != tArg.classes.length){
            return false;
        }
        boolean ret = true;
        for(int i = 0;i < classes.length;i++){
            if(!classes[i].equals(tArg.classes[i])){
                ret = false;
                break;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(classes);
    }
}
