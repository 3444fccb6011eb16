/*
 * Converts a trip record in a GraphQL response into typed Kotlin objects and writes it back out
 * again. The companion's invoke reads the fields in the order of RESPONSE_FIELDS and hands each
 * nested selection to the invoke of the matching nested class. marshaller walks the same array to
 * write the values back out. Nested classes that spread another fragment keep it in a Fragments
 * wrapper that reads from the parent's own reader, so the spread's fields sit beside their own.
 * PaymentDocument fills one branch from __typename through type conditions. Mapper wraps invoke
 * for callers that need a ResponseFieldMapper.
 */
package no.talrebex.bysykkel.fragment

import com.apollographql.apollo.api.GraphqlFragment
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import java.util.Date
import no.talrebex.bysykkel.type.CustomType
import no.talrebex.bysykkel.type.RemoteInvoiceStatus
import no.talrebex.bysykkel.type.RemoteTripStatus
import no.talrebex.bysykkel.type.StationType

/**
 * A trip (GraphQL fragment tripFields; GraphQlApiClient reads it as `fragments.tripFragment`). It
 * spreads vehicleFields, productFieldsPM, tripOrderFields (which spreads orderLinesFields) and
 * rentalDetailsFields.
 *
 * GraphQL: type Trip { id: ID!, startedAt: ISODateTime, startDock: Dock, vehicle: Vehicle,
 * subscription: ProductSubscription, freePeriodMins: Int, endedAt: ISODateTime, endDock: Dock,
 * paymentDocument: PaymentDocument, userVehicleState: RemoteTripStatus, duration: Int (seconds),
 * rentalDetails: RentalDetails! }, type Dock { number: Int, type: StationType, dockGroup: DockGroup },
 * type DockGroup { id: ID! }, union PaymentDocument = Order | InvoiceTrip,
 * type InvoiceTrip { token: String, status: RemoteInvoiceStatus }
 */
data class TripFields(
  val __typename: String = "Trip",
  val id: String,
  val startedAt: Date?,
  val startDock: StartDock?,
  val vehicle: Vehicle?,
  val subscription: Subscription?,
  val freePeriodMins: Int?,
  val endedAt: Date?,
  val endDock: EndDock?,
  val paymentDocument: PaymentDocument?,
  val userVehicleState: RemoteTripStatus?,
  val duration: Int?,
  val rentalDetails: RentalDetails
) : GraphqlFragment {
  /**
   * Writes the fields in the same index order as RESPONSE_FIELDS. Each index here must name the
   * same entry that invoke reads, or a value is written under the wrong response key.
   */
  override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
    writer.writeString(RESPONSE_FIELDS[0], this@TripFields.__typename)
    // The casts to CustomTypeField only work because entries 1, 2 and 7 were built with
    // forCustomType. Pointing one of these calls at another kind of entry throws
    // ClassCastException.
    writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@TripFields.id)
    // Both trip dates are Date values written through the ISODATETIME custom type, not with a
    // plain string write.
    writer.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, this@TripFields.startedAt)
    // Nullable objects pass a null marshaller when they are absent, so the key is written with a
    // null value and not skipped.
    writer.writeObject(RESPONSE_FIELDS[3], this@TripFields.startDock?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[4], this@TripFields.vehicle?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[5], this@TripFields.subscription?.marshaller())
    writer.writeInt(RESPONSE_FIELDS[6], this@TripFields.freePeriodMins)
    writer.writeCustom(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField, this@TripFields.endedAt)
    writer.writeObject(RESPONSE_FIELDS[8], this@TripFields.endDock?.marshaller())
    writer.writeObject(RESPONSE_FIELDS[9], this@TripFields.paymentDocument?.marshaller())
    // The enum is written as its rawValue string, which reverses the readString plus safeValueOf
    // step in invoke. A null state writes null.
    writer.writeString(RESPONSE_FIELDS[10], this@TripFields.userVehicleState?.rawValue)
    writer.writeInt(RESPONSE_FIELDS[11], this@TripFields.duration)
    // rentalDetails is non-null, so its marshaller is called directly without the ?. operator.
    writer.writeObject(RESPONSE_FIELDS[12], this@TripFields.rentalDetails.marshaller())
  }

  companion object {
    /**
     * Holds one entry per selected field, and the array index is the link between marshaller and
     * invoke. The fourth argument is the nullability flag: only __typename, id and rentalDetails
     * are false, and these three are exactly the ones invoke reads with !!.
     */
    private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forCustomType("startedAt", "startedAt", null, true, CustomType.ISODATETIME, null),
        ResponseField.forObject("startDock", "startDock", null, true, null),
        ResponseField.forObject("vehicle", "vehicle", null, true, null),
        ResponseField.forObject("subscription", "subscription", null, true, null),
        ResponseField.forInt("freePeriodMins", "freePeriodMins", null, true, null),
        ResponseField.forCustomType("endedAt", "endedAt", null, true, CustomType.ISODATETIME, null),
        ResponseField.forObject("endDock", "endDock", null, true, null),
        ResponseField.forObject("paymentDocument", "paymentDocument", null, true, null),
        ResponseField.forEnum("userVehicleState", "userVehicleState", null, true, null),
        ResponseField.forInt("duration", "duration", null, true, null),
        ResponseField.forObject("rentalDetails", "rentalDetails", null, false, null)
        )

    /**
     * The fragment's GraphQL text. trimMargin removes everything up to and including each leading
     * '|', so "        |  id" becomes "  id" and the nesting keeps its two-space steps.
     */
    val FRAGMENT_DEFINITION: String = """
        |fragment tripFields on Trip {
        |  __typename
        |  id
        |  startedAt
        |  startDock {
        |    __typename
        |    number
        |    type
        |    dockGroup {
        |      __typename
        |      id
        |    }
        |  }
        |  vehicle {
        |    __typename
        |    ...vehicleFields
        |  }
        |  subscription {
        |    __typename
        |    product {
        |      __typename
        |      ...productFieldsPM
        |    }
        |  }
        |  freePeriodMins
        |  endedAt
        |  endDock {
        |    __typename
        |    dockGroup {
        |      __typename
        |      id
        |    }
        |  }
        |  paymentDocument {
        |    __typename
        |    ... on Order {
        |      ...tripOrderFields
        |    }
        |    ... on InvoiceTrip {
        |      token
        |      status
        |    }
        |  }
        |  userVehicleState
        |  duration
        |  rentalDetails {
        |    __typename
        |    ...rentalDetailsFields
        |  }
        |}
        """.trimMargin()

    /**
     * Builds a TripFields from a reader placed on a Trip object, reading strictly in array order.
     * A null on a required field, or a failed nested read, ends the build with an exception, so no
     * partly filled object is returned.
     */
    operator fun invoke(reader: ResponseReader): TripFields = reader.run {
      // __typename and id are required. The !! throws NullPointerException if the response has
      // null for either one.
      val __typename = readString(RESPONSE_FIELDS[0])!!
      val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
      // A missing start or end time stays null. No default time is filled in.
      val startedAt = readCustomType<Date>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)
      // Each nested object gets a reader scoped to that object, and the lambda passes it to the
      // nested class's invoke. The lambda does not run and the result is null when the response
      // value is null.
      val startDock = readObject<StartDock>(RESPONSE_FIELDS[3]) { reader ->
        StartDock(reader)
      }
      val vehicle = readObject<Vehicle>(RESPONSE_FIELDS[4]) { reader ->
        Vehicle(reader)
      }
      val subscription = readObject<Subscription>(RESPONSE_FIELDS[5]) { reader ->
        Subscription(reader)
      }
      val freePeriodMins = readInt(RESPONSE_FIELDS[6])
      val endedAt = readCustomType<Date>(RESPONSE_FIELDS[7] as ResponseField.CustomTypeField)
      val endDock = readObject<EndDock>(RESPONSE_FIELDS[8]) { reader ->
        EndDock(reader)
      }
      // PaymentDocument.invoke uses the __typename inside this object to decide which union branch
      // to fill.
      val paymentDocument = readObject<PaymentDocument>(RESPONSE_FIELDS[9]) { reader ->
        PaymentDocument(reader)
      }
      // The raw string is mapped through RemoteTripStatus.safeValueOf. A null string skips the
      // mapping and leaves the state null.
      val userVehicleState = readString(RESPONSE_FIELDS[10])?.let { RemoteTripStatus.safeValueOf(it) }
      // duration is a count of seconds, so 754 stands for 12 minutes 34 seconds. No unit
      // conversion happens here.
      val duration = readInt(RESPONSE_FIELDS[11])
      // rentalDetails is the only required nested object. The trailing !! throws when it is null,
      // so a trip without rental details cannot be read.
      val rentalDetails = readObject<RentalDetails>(RESPONSE_FIELDS[12]) { reader ->
        RentalDetails(reader)
      }!!
      // Named arguments bind each value to its property whatever the constructor's parameter order
      // is.
      TripFields(
        __typename = __typename,
        id = id,
        startedAt = startedAt,
        startDock = startDock,
        vehicle = vehicle,
        subscription = subscription,
        freePeriodMins = freePeriodMins,
        endedAt = endedAt,
        endDock = endDock,
        paymentDocument = paymentDocument,
        userVehicleState = userVehicleState,
        duration = duration,
        rentalDetails = rentalDetails
      )
    }

    /**
     * The annotation permits the capitalised function name. Each call returns a new
     * ResponseFieldMapper that passes every reader on to invoke.
     */
    @Suppress("FunctionName")
    fun Mapper(): ResponseFieldMapper<TripFields> = ResponseFieldMapper { invoke(it) }
  }

  /**
   * The dock the trip started at.
   */
  data class StartDock(
    val __typename: String = "Dock",
    val number: Int?,
    val type: StationType?,
    val dockGroup: DockGroup?
  ) {
    /**
     * Writes the four dock fields in table order. type goes out as its rawValue string, and a
     * missing dockGroup goes out as null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@StartDock.__typename)
      writer.writeInt(RESPONSE_FIELDS[1], this@StartDock.number)
      writer.writeString(RESPONSE_FIELDS[2], this@StartDock.type?.rawValue)
      writer.writeObject(RESPONSE_FIELDS[3], this@StartDock.dockGroup?.marshaller())
    }

    companion object {
      /**
       * Only __typename is required here. number, type and dockGroup may each be null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("number", "number", null, true, null),
          ResponseField.forEnum("type", "type", null, true, null),
          ResponseField.forObject("dockGroup", "dockGroup", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): StartDock = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val number = readInt(RESPONSE_FIELDS[1])
        // The station type is read as a string and converted with StationType.safeValueOf, which
        // mirrors the rawValue that marshaller writes.
        val type = readString(RESPONSE_FIELDS[2])?.let { StationType.safeValueOf(it) }
        // StartDock and EndDock both read their dockGroup with DockGroup.invoke, so both docks
        // yield the same DockGroup type.
        val dockGroup = readObject<DockGroup>(RESPONSE_FIELDS[3]) { reader ->
          DockGroup(reader)
        }
        StartDock(
          __typename = __typename,
          number = number,
          type = type,
          dockGroup = dockGroup
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<StartDock> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The station a dock belongs to.
   */
  data class DockGroup(
    val __typename: String = "DockGroup",
    val id: String
  ) {
    /**
     * Writes the station id for both StartDock and EndDock.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@DockGroup.__typename)
      writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, this@DockGroup.id)
    }

    companion object {
      /**
       * Both entries are non-null, so an existing dockGroup always carries an id, even though the
       * dockGroup itself may be null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
          )

      operator fun invoke(reader: ResponseReader): DockGroup = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The id is required, so a DockGroup without one throws and is never built with a
        // placeholder id.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)!!
        DockGroup(
          __typename = __typename,
          id = id
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<DockGroup> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The vehicle's own selection is only __typename. Everything else comes from the vehicleFields
   * spread kept in fragments.
   */
  data class Vehicle(
    val __typename: String = "Vehicle",
    val fragments: Fragments
  ) {
    /**
     * Writes __typename, then has the fragment write its fields into the same writer, so the
     * output stays one flat object.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Vehicle.__typename)
      this@Vehicle.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Vehicle = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Fragments reads from this same reader, not a nested one, because a fragment spread adds
        // fields to the current object.
        val fragments = Fragments(reader)
        Vehicle(
          __typename = __typename,
          fragments = fragments
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Vehicle> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val vehicleFields: VehicleFields
    ) {
      /**
       * writeFragment merges the VehicleFields output into the writer of the enclosing object.
       */
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.vehicleFields.marshaller())
      }

      companion object {
        /**
         * The single forFragment entry has no conditions, so the spread is read whatever the
         * __typename is.
         */
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // The !! makes the vehicleFields spread mandatory. A Vehicle whose fragment read yields
          // null cannot be built.
          val vehicleFields = readFragment<VehicleFields>(RESPONSE_FIELDS[0]) { reader ->
            VehicleFields(reader)
          }!!
          Fragments(
            vehicleFields = vehicleFields
          )
        }
      }
    }
  }

  /**
   * The subscription the trip was started under.
   */
  data class Subscription(
    val __typename: String = "ProductSubscription",
    val product: Product?
  ) {
    /**
     * product is optional. A subscription without a product writes null under the product key.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Subscription.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@Subscription.product?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("product", "product", null, true, null)
          )

      /**
       * Reads a ProductSubscription selection. A null product gives product = null and does not
       * fail.
       */
      operator fun invoke(reader: ResponseReader): Subscription = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val product = readObject<Product>(RESPONSE_FIELDS[1]) { reader ->
          Product(reader)
        }
        Subscription(
          __typename = __typename,
          product = product
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Subscription> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * Holds the productFieldsPM spread for the subscription's product. The Product class nested in
   * UserFields is a separate type that holds ProductFragment instead.
   */
  data class Product(
    val __typename: String = "Product",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@Product.__typename)
      this@Product.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): Product = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // As in Vehicle, the spread is read from this same reader because its fields belong to the
        // Product object.
        val fragments = Fragments(reader)
        Product(
          __typename = __typename,
          fragments = fragments
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<Product> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val productFieldsPM: ProductFieldsPM
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.productFieldsPM.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // A null productFieldsPM read throws here, so every Product built here carries the
          // spread.
          val productFieldsPM = readFragment<ProductFieldsPM>(RESPONSE_FIELDS[0]) { reader ->
            ProductFieldsPM(reader)
          }!!
          Fragments(
            productFieldsPM = productFieldsPM
          )
        }
      }
    }
  }

  /**
   * The dock the trip ended at.
   */
  data class EndDock(
    val __typename: String = "Dock",
    val dockGroup: DockGroup?
  ) {
    /**
     * Only the dock group is selected for the end dock, so unlike StartDock no number or type is
     * written.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@EndDock.__typename)
      writer.writeObject(RESPONSE_FIELDS[1], this@EndDock.dockGroup?.marshaller())
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forObject("dockGroup", "dockGroup", null, true, null)
          )

      /**
       * Runs only when the trip's endDock is non-null. Inside it, dockGroup may still be null.
       */
      operator fun invoke(reader: ResponseReader): EndDock = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val dockGroup = readObject<DockGroup>(RESPONSE_FIELDS[1]) { reader ->
          DockGroup(reader)
        }
        EndDock(
          __typename = __typename,
          dockGroup = dockGroup
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<EndDock> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * How the trip is paid: an Order, or an InvoiceTrip (the trip is billed on an invoice).
   */
  data class PaymentDocument(
    val __typename: String,
    val asOrder: AsOrder?,
    val asInvoiceTrip: AsInvoiceTrip?
  ) {
    /**
     * Writes __typename, then whichever branch is set. For an absent branch, the ?. call passes a
     * null marshaller.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@PaymentDocument.__typename)
      writer.writeFragment(this@PaymentDocument.asOrder?.marshaller())
      writer.writeFragment(this@PaymentDocument.asInvoiceTrip?.marshaller())
    }

    companion object {
      /**
       * Entries 1 and 2 are type-conditioned spreads. The reader fills the first only when
       * __typename is Order and the second only when it is InvoiceTrip.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("Order")))),
          ResponseField.forFragment("__typename", "__typename", listOf(
              ResponseField.Condition.typeCondition(arrayOf("InvoiceTrip"))))
          )

      /**
       * Example: {__typename: "InvoiceTrip", token: "t", status: …} gives asOrder = null and a
       * filled asInvoiceTrip. A __typename that matches neither condition leaves both branches
       * null, and __typename still records the type.
       */
      operator fun invoke(reader: ResponseReader): PaymentDocument = reader.run {
        // __typename has no default here because its value changes with the branch that came back.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val asOrder = readFragment<AsOrder>(RESPONSE_FIELDS[1]) { reader ->
          AsOrder(reader)
        }
        val asInvoiceTrip = readFragment<AsInvoiceTrip>(RESPONSE_FIELDS[2]) { reader ->
          AsInvoiceTrip(reader)
        }
        PaymentDocument(
          __typename = __typename,
          asOrder = asOrder,
          asInvoiceTrip = asInvoiceTrip
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<PaymentDocument> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The Order branch of the payment union. Its whole body is the tripOrderFields spread, read
   * through Fragments.
   */
  data class AsOrder(
    val __typename: String = "Order",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsOrder.__typename)
      this@AsOrder.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): AsOrder = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Reads tripOrderFields from the same reader, so the order's token, amount and currency
        // belong to this same object.
        val fragments = Fragments(reader)
        AsOrder(
          __typename = __typename,
          fragments = fragments
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsOrder> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val tripOrderFields: TripOrderFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.tripOrderFields.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // Once the Order branch has matched, tripOrderFields is required, and a null read
          // throws.
          val tripOrderFields = readFragment<TripOrderFields>(RESPONSE_FIELDS[0]) { reader ->
            TripOrderFields(reader)
          }!!
          Fragments(
            tripOrderFields = tripOrderFields
          )
        }
      }
    }
  }

  /**
   * The InvoiceTrip branch is a plain selection with no spread, so its fields are read directly.
   */
  data class AsInvoiceTrip(
    val __typename: String = "InvoiceTrip",
    val token: String?,
    val status: RemoteInvoiceStatus?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@AsInvoiceTrip.__typename)
      writer.writeString(RESPONSE_FIELDS[1], this@AsInvoiceTrip.token)
      // status is written as its rawValue, which matches the safeValueOf conversion on read.
      writer.writeString(RESPONSE_FIELDS[2], this@AsInvoiceTrip.status?.rawValue)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("token", "token", null, true, null),
          ResponseField.forEnum("status", "status", null, true, null)
          )

      operator fun invoke(reader: ResponseReader): AsInvoiceTrip = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // token and status are both optional, so an invoice trip may come back with either or both
        // null.
        val token = readString(RESPONSE_FIELDS[1])
        val status = readString(RESPONSE_FIELDS[2])?.let { RemoteInvoiceStatus.safeValueOf(it) }
        AsInvoiceTrip(
          __typename = __typename,
          token = token,
          status = status
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<AsInvoiceTrip> = ResponseFieldMapper { invoke(it) }
    }
  }

  /**
   * The required rentalDetails object. Like Vehicle, it holds only __typename plus the
   * rentalDetailsFields spread.
   */
  data class RentalDetails(
    val __typename: String = "RentalDetails",
    val fragments: Fragments
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
      writer.writeString(RESPONSE_FIELDS[0], this@RentalDetails.__typename)
      this@RentalDetails.fragments.marshaller().marshal(writer)
    }

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
          ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("__typename", "__typename", null, false, null)
          )

      operator fun invoke(reader: ResponseReader): RentalDetails = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The spread is read from this reader because rentalDetailsFields describes the
        // RentalDetails object itself.
        val fragments = Fragments(reader)
        RentalDetails(
          __typename = __typename,
          fragments = fragments
        )
      }

      @Suppress("FunctionName")
      fun Mapper(): ResponseFieldMapper<RentalDetails> = ResponseFieldMapper { invoke(it) }
    }

    data class Fragments(
      val rentalDetailsFields: RentalDetailsFields
    ) {
      fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller.invoke { writer ->
        writer.writeFragment(this@Fragments.rentalDetailsFields.marshaller())
      }

      companion object {
        private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
            ResponseField.forFragment("__typename", "__typename", null)
            )

        operator fun invoke(reader: ResponseReader): Fragments = reader.run {
          // rentalDetailsFields is mandatory here too. Together with the !! in TripFields.invoke,
          // every trip that is read carries a full RentalDetailsFields.
          val rentalDetailsFields = readFragment<RentalDetailsFields>(RESPONSE_FIELDS[0]) { reader ->
            RentalDetailsFields(reader)
          }!!
          Fragments(
            rentalDetailsFields = rentalDetailsFields
          )
        }
      }
    }
  }
}
