package com.quaviro.ssov2.resolve

class SsoV2ResultResolver(private val responseText: String) {


    /**
     * 将ssov2回传内容，按注解 为对象字段赋值
     * @param obj 要赋值的对象
     */
    fun fillIn(obj: Any){
        // Splits on both colon and newline, so "k:v\nk2:v2" becomes [k, v, k2, v2] and pairs are
        // read by even index; a value containing a colon shifts every later pair.
        val segs = this.responseText.split(Regex("[:\\n]"))
        var i = 0
        while (i< segs.size){
            val k = segs[i]
            // With an odd segment count this index runs past the end and throws outside the try,
            // so the whole fill stops.
            val v = segs[i+1]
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
            i += 2
        }
    }

}
