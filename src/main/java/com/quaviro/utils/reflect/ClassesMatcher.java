/*
 * Wraps a parameter-type array so that equality compares the lengths and then each element in
 * order, which lets Reflector's method cache key its lookups by signature.
 */
package com.quaviro.utils.reflect;

public class ClassesMatcher
{
    public Class[] classes;
    
    public ClassesMatcher(Class[] classes)
    {
        this.classes = classes;
    }


    @Override
    public boolean equals(Object o)
    {
        ClassesMatcher that = (ClassesMatcher) o;
        if (classes.length != that.classes.length)
            return false;
        for (int a = 0; a < classes.length; a++)
            if (!classes[a].equals(that.classes[a]))
                return false;
        return true;
    }

}
