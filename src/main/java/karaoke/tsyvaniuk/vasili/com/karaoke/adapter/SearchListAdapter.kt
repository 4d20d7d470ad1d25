/*
 * Supplies search suggestions for an autocomplete dropdown. The Filter from getFilter passes the
 * typed text to findSuggestions on a worker thread. findSuggestions fetches a JSON array from the
 * autocomplete URL and returns its second element as the list of strings. publishResults then
 * copies those strings into resultList, which getCount, getItem and getView read, and refreshes
 * the view. Each lookup also writes a temporary file at a fixed path and deletes it after parsing.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil

import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringEscapeUtils

class SearchListAdapter(private val mContext: Context) : BaseAdapter(), Filterable {
    /**
     * Holds the latest non-empty suggestion list. It is replaced only when a lookup returns at
     * least one result, so an empty lookup leaves the earlier suggestions in place.
     */
    private val resultList = ArrayList<String>()

    override fun getCount() = resultList.size

    override fun getItem(position: Int) = resultList[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Reuses convertView when the list passes one and inflates a two-line dropdown row only when
     * none is given. The row's text1 view shows the suggestion string.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.simple_dropdown_item_2line, parent, false)
        }

        val suggestionTv = convertView!!.findViewById<TextView>(R.id.text1)
        suggestionTv.text = getItem(position)
        return convertView
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this on a worker thread, so the network call in findSuggestions stays off the
             * UI thread. A null constraint returns empty results with count 0.
             */
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                return Filter.FilterResults().apply {
                    constraint?.let {
                        findSuggestions(mContext, it.toString()).let {
                            values = it
                            count = it.size
                        }
                    }
                }
            }

            /**
             * Runs on the UI thread. The list is cleared before the new strings are added, so
             * suggestions from earlier queries do not pile up.
             */
            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                if (results != null && results.count > 0) {
                    resultList.clear()
                    resultList.addAll(results.values as List<String>)
                    notifyDataSetChanged()
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Builds the suggest query for searchText, downloads the JSON array and returns its suggestion
     * strings.
     */
    private fun findSuggestions(context: Context, searchText: String): List<String> {
        val list = ArrayList<String>()
        val file = File(AppUtil.TEMP_AUTOCOMPLETE_FILE_PATH)
        var url: URL? = null
        var jsonOutput: String? = ""
        try {
            var link = ""
            try {
                // Encoding keeps spaces and symbols valid in the query string; for example, "hello
                // world" is appended as "hello+world".
                link = AppUtil.YOUTUBE_AUTOCOMPLETE_URL + URLEncoder.encode(searchText, "UTF-8")
                Log.d(TAG, "link=" + link)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }


            url = URL(link)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        try {
            // Saves the response to the temporary file. The same URL is then read again into a
            // string below, and the file is removed only after that string parses.
            FileUtils.copyURLToFile(url!!, file)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            jsonOutput = url!!.openStream().use { IOUtils.toString(it, "UTF-8") }
            try {
                // Turns Java-style escape sequences in the body into the characters they stand
                // for, before Gson reads it.
                jsonOutput = StringEscapeUtils.unescapeJava(jsonOutput!!)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        val gson = Gson()
        // The TypeToken makes Gson read the top-level JSON array as a list of mixed elements. The
        // array must have a string array as its second element, or the index or the cast below
        // throws.
        val response = gson.fromJson<List<Any>>(jsonOutput, object : TypeToken<ArrayList<Any>>() {

        }.type)
        // the second element of the response holds the suggestion list
        val autocomplete = response[1] as ArrayList<String>
        Log.d(TAG, "autocomplete" + autocomplete)
        file.delete()

        return autocomplete
    }

    companion object {
        private val MAX_RESULTS = 10
        private var TAG = "SearchListAdapter"
    }
}
