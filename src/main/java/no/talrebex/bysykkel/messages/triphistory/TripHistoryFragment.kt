/*
 * Shows the trips in a RecyclerView, with a progress bar and one message line. onViewCreated sets
 * up the toolbar and the list, then starts loadTrips. loadTrips asks the app's bysykkelService for
 * up to TRIP_LIMIT trips. Its success or error callback hides the progress bar and shows either
 * the list or a message. The subscription is held in request and disposed in onDestroyView.
 */
package no.talrebex.bysykkel.messages.triphistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.common.decoration.LineDividerDecoration
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.messages.base.BaseFragment
import no.talrebex.bysykkel.model.TripHistoryItem
import no.talrebex.bysykkel.trondheim.R
import timber.log.Timber

/**
 * The user's past trips, newest as the backend orders them: stations, start time and duration.
 * The list is fetched from TripRepository each time the view is created.
 */
class TripHistoryFragment : BaseFragment() {

    private lateinit var list: RecyclerView
    private lateinit var message: TextView
    private lateinit var progress: ProgressBar

    /**
     * Kept on the fragment rather than the view, so when the view is recreated the new
     * RecyclerView shows the last submitted list until the reload replaces it.
     */
    private val adapter = TripHistoryAdapter()
    /**
     * The latest load, replaced on each loadTrips; only this one is disposed.
     */
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_trip_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.trip_history)
            navigationIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_arrow_back)?.mutate()?.apply {
                setTint(ContextCompat.getColor(requireContext(), android.R.color.white))
            }
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        list = view.findViewById(R.id.trip_history_list)
        message = view.findViewById(R.id.trip_history_message)
        progress = view.findViewById(R.id.trip_history_progress)
        list.layoutManager = LinearLayoutManager(view.context)
        list.addItemDecoration(LineDividerDecoration(view.context, R.drawable.line_divider, 0, 0))
        list.adapter = adapter
        loadTrips()
    }

    override fun onDestroyView() {
        // Disposing before the view goes keeps a late result from writing to views of the
        // destroyed layout.
        request?.dispose()
        super.onDestroyView()
    }

    private fun loadTrips() {
        // Resets what a previous load left behind: the progress bar is shown and any old message
        // is hidden.
        progress.visibility = View.VISIBLE
        message.visibility = View.GONE
        val repository = (requireActivity().application as App).bysykkelService
        request = repository.getTripHistory(TRIP_LIMIT).subscribe({ trips ->
            progress.visibility = View.GONE
            adapter.submitList(trips)
            // An empty result is still submitted, clearing old rows, and then shows the empty
            // text; for example, 0 trips gives an empty list plus that message.
            if (trips.isEmpty()) showMessage(R.string.trip_history_empty)
        }, { error ->
            Timber.w(error, "Could not load the trip history")
            progress.visibility = View.GONE
            // On error the adapter keeps whatever list it had, so old rows can stay visible above
            // the error message.
            showMessage(R.string.could_not_load_content)
        })
    }

    private fun showMessage(textRes: Int) {
        message.setText(textRes)
        message.visibility = View.VISIBLE
    }

    /**
     * submitList diffs the new list against the old one with DIFF_CALLBACK and updates only the
     * rows that changed.
     */
    private class TripHistoryAdapter : ListAdapter<TripHistoryItem, TripViewHolder>(DIFF_CALLBACK) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripViewHolder =
            TripViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.trip_history_item_layout, parent, false))

        override fun onBindViewHolder(holder: TripViewHolder, position: Int) {
            holder.bind(getItem(position))
        }
    }

    /**
     * A missing station name shows as empty, a missing start time or duration leaves its text empty.
     */
    private class TripViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val route: TextView = itemView.findViewById(R.id.trip_history_route)
        private val date: TextView = itemView.findViewById(R.id.trip_history_date)
        private val duration: TextView = itemView.findViewById(R.id.trip_history_duration)

        fun bind(trip: TripHistoryItem) {
            val context = itemView.context
            route.text = context.getString(R.string.trip_history_route, trip.startStationName ?: "", trip.endStationName ?: "")
            date.text = trip.startedAt?.let { TimeFormats.getLocalDateTimeFormat().format(it) } ?: ""
            duration.text = trip.durationSec?.let { TimeFormats.formatDurationFromContext(context, it, true) } ?: ""
        }
    }

    companion object {
        private const val TRIP_LIMIT = 100

        /**
         * Rows match by id and are rebound only when equals differs; for example, a trip with the
         * same id but a new duration is updated in place, not removed and added again.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TripHistoryItem>() {
            override fun areItemsTheSame(oldItem: TripHistoryItem, newItem: TripHistoryItem) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: TripHistoryItem, newItem: TripHistoryItem) = oldItem == newItem
        }
    }
}
