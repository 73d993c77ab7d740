/*
 * A value holding an AR resource's files, grade and labels. Its natural order puts higher grades
 * first.
 */
package com.teldafen.mobile.yyanchor.revenue.argift

import java.io.File

data class ArEntity @JvmOverloads constructor(val path: File, val resDir: File, val grade: Int, val textResPath: String = "", val artype: String = "") : Comparable<ArEntity> {

    /**
     * For grade 3 against 1 this gives 1 - 3 = -2, so grade 3 sorts first.
     */
    override fun compareTo(other: ArEntity) = other.grade - grade

    override fun toString(): String {
        return "ArEntity{grade=" + grade + ", artype=" + artype +
                ", path='" + path + "'" +
                ", textResPath='" + textResPath + "}"
    }
}
