/*
 * Reports whether a paged list can load more; a null total, or a total that fits in one page,
 * means no.
 */
package com.brasaza.app.enterprise.commonbase.util

object LoadMoreUtil {
    fun hasNext(pageSize: Int, currentPage: Int, total: Long?): Boolean {
        if (total == null) {
            return false
        }
        if (total <= pageSize) {
            return false
        }
        val i = currentPage.toLong()
        // Ceiling division: total 25 with pageSize 10 gives 3 pages, so currentPage 1 to 3 returns
        // true.
        val size = (total + pageSize - 1) / pageSize
        return i <= size
    }
}
