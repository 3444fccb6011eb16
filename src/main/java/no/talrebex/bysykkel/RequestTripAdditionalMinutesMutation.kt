package no.talrebex.bysykkel

import e.a.a.h.m
import e.a.a.h.n
import e.a.a.h.o
import e.a.a.h.r
import e.a.a.h.t
import e.a.a.h.v.f_2
import e.a.a.h.v.g_2
import e.a.a.h.v.h_2
import e.a.a.h.v.k_2
import e.a.a.h.v.p

import j.i_2

import java.util.Date

import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.ExtraTimeErrorCode

/**
 * Holds the two variables of the RequestTripAdditionalMinutes mutation. Both go out as ID values
 * and must be non-null, matching the `ID!` declarations in OPERATION_DOCUMENT.
 */
data class RequestTripAdditionalMinutesMutation(
  val tripId: String,
  val dockGroupId: String
) : m<RequestTripAdditionalMinutesMutation.Data, RequestTripAdditionalMinutesMutation.Data, n.c_2> {
  override fun a(): o = OPERATION_NAME

  override fun c(): String = OPERATION_ID

  override fun b(withDataFields: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: t): i_2 =
      h_2.a(this, withDataFields, withQueryDocument, scalarTypeAdapters)

  override fun e(): String = OPERATION_DOCUMENT

  override fun f(data: Data?): Data? = data

  override fun d(): e.a.a.h.v.m<Data> {
    return object : e.a.a.h.v.m<Data> {
      override fun a(responseReader: e.a.a.h.v.o): Data {
        return Data.invoke(responseReader)
      }
    }
  }

  override fun g(): n.c_2 {
    return variables
  }

  /**
   * Transient, so this object is kept out of the data class's serialized state. It reads tripId
   * and dockGroupId from this instance on every call.
   */
  @Transient
  private val variables = object : n.c_2() {
    override fun b(): f_2 {
      return object : f_2 {
        override fun a(writer: g_2) {
          writer.b("tripId", CustomType.ID, tripId)
          writer.b("dockGroupId", CustomType.ID, dockGroupId)
        }
      }
    }

    // LinkedHashMap keeps insertion order, so tripId always comes before dockGroupId, the same
    // order the writer above uses.
    override fun c(): kotlin.collections.Map<String, kotlin.Any> {
      val __map = LinkedHashMap<String, kotlin.Any>()
      __map["tripId"] = tripId
      __map["dockGroupId"] = dockGroupId
      return __map
    }
  }

  data class Data(
    val requestTripAdditionalMinutes: RequestTripAdditionalMinutes
  ) : n.b_2 {
    override fun a(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: p) {
        writer.c(FIELDS[0], requestTripAdditionalMinutes.e())
      }
    }

    companion object {
      val FIELDS: Array<r> = arrayOf(
          r.h(
              "requestTripAdditionalMinutes",
              "requestTripAdditionalMinutes",
              mapOf(
                  "tripId" to mapOf(
                      "kind" to "Variable",
                  "variableName" to "tripId"
                  ),
          "dockGroupId" to mapOf(
          "kind" to "Variable",
          "variableName" to "dockGroupId"
          )
          ),
          false,
          null)
      )

      /**
       * The `!!` throws NullPointerException when requestTripAdditionalMinutes is absent or null,
       * rather than building Data.
       */
      operator fun invoke(reader: e.a.a.h.v.o): Data {
        return Data(
          requestTripAdditionalMinutes = reader.d<RequestTripAdditionalMinutes>(FIELDS[0]) { reader ->
            RequestTripAdditionalMinutes.invoke(
                reader)
          }!!
        )
      }
    }
  }

  /**
   * __typename tells which result came back. Either branch may be null, so check both before use.
   */
  data class RequestTripAdditionalMinutes(
    val __typename: String,
    val asTripAdditionalMinutes: AsTripAdditionalMinutes?,
    val asTripAdditionalMinutesError: AsTripAdditionalMinutesError?
  ) {
    fun e(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: p) {
        writer.f(FIELDS[0], __typename)
        writer.g(asTripAdditionalMinutes?.e())
        writer.g(asTripAdditionalMinutesError?.e())
      }
    }

    companion object {
      /**
       * invoke and e() read these by index: 0 is __typename, 1 is the TripAdditionalMinutes branch
       * and 2 is the TripAdditionalMinutesError branch. Reordering breaks both.
       */
      val FIELDS: Array<r> = arrayOf(
          r.i("__typename", "__typename", null, false, null),
          r.e(
              "__typename",
              "__typename",
              listOf(r.c_2.a(arrayOf("TripAdditionalMinutes")))
          ),
          r.e(
              "__typename",
              "__typename",
              listOf(r.c_2.a(arrayOf("TripAdditionalMinutesError")))
          )
      )

      operator fun invoke(reader: e.a.a.h.v.o): RequestTripAdditionalMinutes {
        return RequestTripAdditionalMinutes(
          __typename = reader.j(FIELDS[0])!!,
          asTripAdditionalMinutes = reader.b<AsTripAdditionalMinutes>(FIELDS[1]) { reader ->
            AsTripAdditionalMinutes.invoke(
                reader)
          },
          asTripAdditionalMinutesError = reader.b<AsTripAdditionalMinutesError>(FIELDS[2]) { reader ->
            AsTripAdditionalMinutesError.invoke(
                reader)
          }
        )
      }
    }
  }

  data class AsTripAdditionalMinutes(
    val __typename: String,
    val value: Int,
    val createdAt: Date
  ) {
    fun e(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: p) {
        writer.f(FIELDS[0], __typename)
        writer.a(FIELDS[1], value)
        // FIELDS is typed Array<r>, so the createdAt entry has to be cast back. This throws
        // ClassCastException if FIELDS[2] is replaced by an entry of another kind.
        writer.b(FIELDS[2] as r.d_2, createdAt)
      }
    }

    companion object {
      val FIELDS: Array<r> = arrayOf(
          r.i("__typename", "__typename", null, false, null),
          r.f("value", "value", null, false, null),
          r.b("createdAt", "createdAt", null, false, CustomType.ISODATETIME, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): AsTripAdditionalMinutes {
        return AsTripAdditionalMinutes(
          __typename = reader.j(FIELDS[0])!!,
          value = reader.e(FIELDS[1])!!,
          createdAt = reader.c<Date>(FIELDS[2] as r.d_2)!!
        )
      }
    }
  }

  data class AsTripAdditionalMinutesError(
    val __typename: String,
    val code: ExtraTimeErrorCode,
    val message: String
  ) {
    fun e(): e.a.a.h.v.n = object : e.a.a.h.v.n {
      override fun a(writer: p) {
        writer.f(FIELDS[0], __typename)
        // The code is written back as rawValue, the same string fromRawValue parses when reading.
        writer.f(FIELDS[1], code.rawValue)
        writer.f(FIELDS[2], message)
      }
    }

    companion object {
      val FIELDS: Array<r> = arrayOf(
          r.i("__typename", "__typename", null, false, null),
          r.d("code", "code", null, false, null),
          r.i("message", "message", null, false, null)
      )

      operator fun invoke(reader: e.a.a.h.v.o): AsTripAdditionalMinutesError {
        return AsTripAdditionalMinutesError(
          __typename = reader.j(FIELDS[0])!!,
          code = reader.j(FIELDS[1])!!.let { ExtraTimeErrorCode.fromRawValue(it) },
          message = reader.j(FIELDS[2])!!
        )
      }
    }
  }

  companion object {
    const val OPERATION_ID: String =
        "f654157315c614ddc58b6fe5e34585da35769ed59c832cb522b5495029593b71"

    /**
     * The selection must match the readers. TripAdditionalMinutes supplies value and createdAt,
     * and TripAdditionalMinutesError supplies code and message. Each is read with `!!`, so
     * dropping one here makes parsing throw.
     */
    val OPERATION_DOCUMENT: String =
        k_2.a(
            "mutation RequestTripAdditionalMinutes(${'$'}tripId: ID!, ${'$'}dockGroupId: ID!) {\n" +
                "  requestTripAdditionalMinutes(tripId: ${'$'}tripId, dockGroupId: ${'$'}dockGroupId) {\n"
                +
                "    __typename\n" +
                "    ... on TripAdditionalMinutes {\n" +
                "      value\n" +
                "      createdAt\n" +
                "    }\n" +
                "    ... on TripAdditionalMinutesError {\n" +
                "      code\n" +
                "      message\n" +
                "    }\n" +
                "  }\n" +
                "}"
        )

    val OPERATION_NAME: o = object : o {
      override fun a(): String {
        return "RequestTripAdditionalMinutes"
      }
    }
  }
}
