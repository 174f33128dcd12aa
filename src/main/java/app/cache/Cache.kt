package app.cache

/**
 * [Cache] presents cache type.
 * [cache] means the preferred Cache type to use
 */
annotation class Cache(val cache:CacheType = CacheType.HASH_MAP)
