package v2

fun Array<Int>.O() = this[0]

fun Array<Int>.A() = this[1]
