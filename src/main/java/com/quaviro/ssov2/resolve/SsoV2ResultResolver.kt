package com.quaviro.ssov2.resolve

class SsoV2ResultResolver(private val responseText: String) {


    /**
     * 将ssov2回传内容，按注解 为对象字段赋值
     * @param obj 要赋值的对象
     */
    fun fillIn(obj: Any){
        // Splits on newline, so "k:v\nk2:v2" becomes [k:v, k2:v2]; each line is split at its
        // first colon, so a value may itself contain colons.
        val segs = this.responseText.split("\n")
        var i = 0
        while (i< segs.size){
            val k = segs[i].substringBefore(':')
            // A line without a colon gives an empty value.
            val v = segs[i].substringAfter(':', "")
            try {
                val objType = obj.javaClass
                val fields = objType.declaredFields
                fields.forEach { field ->
                    if (field.isAnnotationPresent(ResultKey::class.java)){
                        val annotation = field.getAnnotation(ResultKey::class.java)
                        if (annotation.name == k){
                            field.isAccessible = true
                            // Only fields declared on the object's own class are searched, and the
                            // value is assigned as a String.
                            field.set(obj, v)
                        }
                    }
                }
            }catch (e: Throwable){
                // A failed field assignment is logged and the remaining pairs are still processed.
                e.printStackTrace()
            }
            i += 1
        }
    }

}
