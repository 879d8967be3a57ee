/*
 * Pairs a count with a KolekturaInfo list; count is not checked against the list's size.
 */
package pl.welveza.mlotto.screens.map

data class Kolektury(val count: Int, val kolektury: List<KolekturaInfo>)
