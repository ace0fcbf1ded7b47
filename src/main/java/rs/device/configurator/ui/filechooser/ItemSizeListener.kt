/*
 * Callback that receives the entry count after each directory listing.
 */
package rs.device.configurator.ui.filechooser

internal interface ItemSizeListener {

    fun onChangeSize(size: Int)

}
