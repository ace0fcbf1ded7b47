/*
 * Sorts chunks by ascending port, and equal ports compare as 0.
 */
package sorting

import cert.CertSetting

/** Orders certificate chunks by their chunk number (port). */
class CertComparator : Comparator<CertSetting> {
    override fun compare(a: CertSetting, b: CertSetting): Int = compareValues(a.port, b.port)
}
