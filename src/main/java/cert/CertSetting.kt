/*
 * Holds one set of connection values (ssid, address, port, index, passphrase), each nullable and
 * writable only through its own setter. Equality and hashing look at ssid and passphrase alone.
 */
package cert

class CertSetting {
    var ssid: String? = null
        private set
    var address: String? = null
        private set
    var port: Int? = null
        private set
    var index: Int? = null
        private set
    var passphrase: String? = null
        private set

    fun setSsid(ssid: String?) {
        this.ssid = ssid
    }

    fun setAddress(address: String?) {
        this.address = address
    }

    fun setPassphrase(passphrase: String?) {
        this.passphrase = passphrase
    }

    fun setPort(port: Int?) {
        this.port = port
    }

    fun setIndex(index: Int?) {
        this.index = index
    }

    /**
     * Two settings with the same ssid and passphrase are equal even when address, port or index
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CertSetting

        if (ssid != other.ssid) return false
        if (passphrase != other.passphrase) return false

        return true
    }

    /**
     * Uses the same two fields as equals, so equal settings hash alike; a null field hashes to 0
     * through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var result = ssid.hashCode()
        result = 31 * result + passphrase.hashCode()
        return result
    }
}
