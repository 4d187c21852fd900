/*
 * Runtime field annotation naming the response key a field receives.
 */
package com.quaviro.ssov2.resolve

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ResultKey(val name:String = "")
