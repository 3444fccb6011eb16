package no.talrebex.bysykkel.event

import com.google.gson.Gson

/** The Gson instance used to read JSON handed over by web pages; plain Gson is enough for them. */
object JsonHelper {
    fun from(gson: Gson): Gson = gson
}
