/*
 * Lets a control be told when it is pressed or released.
 */
package controls

interface IPressable {
    fun setPressed(value: Boolean)
}
