package app.cache

/**
 * [CacheType] defines three cache types:
 * 1. [SPARSE_ARRAY], a memory efficient sparse int array.
 * 2. [HASH_MAP], a convenient hash map.
 * 3. [NO_CACHE], no cache storage, get data in need.
 */
enum class CacheType {
    SPARSE_ARRAY,
    HASH_MAP,
    NO_CACHE;

    companion object {
        /**
         * Keep this in step with the default argument of the Cache annotation, which is also
         * HASH_MAP.
         */
        val default:CacheType
            get() = HASH_MAP
    }

}
