// Stand-in for Firebase's Realtime Database (not served here): one in-memory tree of maps per process,
// starting empty, with only the members that the app calls.
package com.google.firebase.database

object FirebaseDatabase {
    internal val root = mutableMapOf<String, Any?>()

    fun getInstance() = this

    fun getReference(path: String) = DatabaseReference(emptyList()).child(path)
}

class DatabaseReference internal constructor(private val path: List<String>) {

    fun child(name: String) = DatabaseReference(path + name.split("/").filter { it.isNotEmpty() })

    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) {
        var node = FirebaseDatabase.root
        for (key in path.dropLast(1)) node = node.getOrPut(key) { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>
        if (value == null) node.remove(path.last()) else node[path.last()] = copy(value)
    }

    /**
     * Calls onDataChange at once and never calls onCancelled; real Firebase calls back later on
     * the main thread.
     */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        var value: Any? = FirebaseDatabase.root
        for (key in path) value = (value as? Map<*, *>)?.get(key)
        listener.onDataChange(DataSnapshot(copy(value)))
    }

    override fun toString() = "/" + path.joinToString("/")
}

class DataSnapshot internal constructor(private val value: Any?) {

    fun exists() = value != null

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.values?.map { DataSnapshot(it) } ?: emptyList()

    fun <T> getValue(valueType: Class<T>): T? {
        val map = value as? Map<*, *> ?: return null
        val result = valueType.getDeclaredConstructor().newInstance()
        for (field in valueType.declaredFields) {
            if (!map.containsKey(field.name)) continue
            val fieldValue = map[field.name]
            field.isAccessible = true
            field.set(result, if (fieldValue is Number && field.type == Int::class.java) fieldValue.toInt() else fieldValue)
        }
        return result
    }
}

class DatabaseError

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

private fun copy(value: Any?): Any? =
    if (value is Map<*, *>) value.entries.associateTo(mutableMapOf<String, Any?>()) { it.key.toString() to copy(it.value) } else value
