/*
 * Fetches a month's budget items and a yearly summary from the API, posts an edit of one budget
 * amount, and turns a summary into a bar chart. Each request reads the access token of the stored
 * user and runs the call on a new thread. Each result is delivered on the main thread and posted
 * to its LiveData. Each subscription is written to the inherited disposable field, so a later
 * request overwrites the reference held for an earlier one. initBarChart configures the chart and
 * converts the summary into Data points, and setData turns those points into coloured bar entries.
 */
package com.dalvinor.girlsfirstfinance.ui.financeYourFuture

import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.finance.FinanceSubcategoryEntity
import com.dalvinor.girlsfirstfinance.data.entities.finance.MonthBudgetEntity
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.financial_request.FinancialRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Calendar

class FinanceViewModel() : BaseViewModel() {

    /**
     * Holds the budget items for the month and year last passed to getData.
     */
    val financeLiveData = MutableLiveData<List<FinanceSubcategoryEntity>>()
    /**
     * Holds the summary after getFinancialSummary has padded it to cover every month from 1 to 12.
     */
    val financialSummaryLiveData = MutableLiveData<List<MonthBudgetEntity>>()
    /**
     * Used only as a success signal for editAmount; the posted value is always an empty string.
     */
    val editAmountLiveData = MutableLiveData<Any>()

    fun getData(month: Int, year: Int) {
        // The context reference, its target and the stored user's access token must all be
        // non-null, or the !! operators throw before any request is made.
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = (
            APIClient.getClient().getMonthSummary(user?.accessToken!!, month, year)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                    Consumer {
                        // The response list is posted unchanged; postValue also works from the
                        // main-thread observer used here.
                        financeLiveData.postValue(it)
                    }, this::onErrorApi
                )
        )
    }

    fun editAmount(subcategoryId: Int, amount: Float) {
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = (
            APIClient.getClient().editBudgetItem(
                FinancialRequest.AddBudgetRequest(user?.accessToken!!, subcategoryId, amount)
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                    Consumer<JSONObject> {
                        // The response JSON is ignored; observers only learn that the edit
                        // completed.
                        editAmountLiveData.postValue("")
                    }, this::onErrorApi
                )
        )
    }

    fun getFinancialSummary() {
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = (
            APIClient.getClient().getFinancialSummary(user?.accessToken!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                    Consumer {
                        // The response is copied into a mutable list so that placeholder months
                        // can be appended to it.
                        val list: ArrayList<MonthBudgetEntity> = arrayListOf()
                        list.addAll(it)
                        // Fill in months missing from the response with a zero balance
                        for (i in 1..12) {
                            // Months are checked one by one against the whole list. For example, a
                            // response holding only months 3 and 7 gains ten zero-balance entries
                            // for the other months. Each added entry takes the device's current
                            // year, whatever year the response covers.
                            var available = false
                            for (entity in list) {
                                if (entity.month == i) {
                                    available = true
                                }
                            }
                            if (!available) {
                                list.add(
                                    MonthBudgetEntity(
                                        year = Calendar.getInstance().get(Calendar.YEAR),
                                        month = i,
                                        balance = 0f
                                    )
                                )
                            }
                        }
                        // Sorting by month puts January at index 0, and initBarChart uses that
                        // index as the bar's x position. Duplicate months in the response are
                        // kept, not merged.
                        financialSummaryLiveData.postValue(list.sortedBy { it.month })
                    }, this::onErrorApi
                )
        )
    }

    /**
     * Each list element becomes one bar at x equal to its index, labelled with getMonthLabel().
     */
    fun initBarChart(mBarChat: BarChart, list: List<MonthBudgetEntity>) {

        mBarChat.setDrawBarShadow(false)
        mBarChat.setDrawValueAboveBar(false)
        mBarChat.description.isEnabled = false
        mBarChat.setPinchZoom(false)
        mBarChat.setDrawGridBackground(false)
        mBarChat.axisRight.isEnabled = false
        mBarChat.legend.isEnabled = false
        mBarChat.setExtraBottomOffset(3F)
        mBarChat.setScaleEnabled(false)
        // With up to 12 bars visible and the view centred at x = 6, a full year fits on screen
        // without scrolling.
        mBarChat.setVisibleXRangeMaximum(12F)
        mBarChat.moveViewToX(6F)

        val xAxis: XAxis = mBarChat.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(true)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.textColor = Color.LTGRAY
        xAxis.textSize = 13f
        xAxis.setCenterAxisLabels(false)
        // Requests one x-axis label per entry, so 12 labels for a padded summary.
        xAxis.labelCount = list.size

        val leftAxis: YAxis = mBarChat.axisLeft
        leftAxis.setDrawLabels(true)
        leftAxis.setDrawAxisLine(true)
        leftAxis.setDrawGridLines(true)
        leftAxis.textColor = Color.LTGRAY
        leftAxis.textSize = 13f
        leftAxis.setCenterAxisLabels(true)
        // Zero top and bottom space makes the y range end at the largest and smallest balances.
        leftAxis.spaceTop = 0f
        leftAxis.spaceBottom = 0f
        leftAxis.setDrawZeroLine(true)
        leftAxis.zeroLineColor = Color.GRAY
        leftAxis.zeroLineWidth = .7f

        val dataList: MutableList<Data> = mutableListOf()
        for (i in list.indices) {
            // Each balance must be non-null, because the !! operator throws on a missing value.
            dataList.add(Data(i.toFloat(), list[i].balance!!, list[i].getMonthLabel()))
        }

        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val xIndex =
                    Math.min(Math.max(value.toInt(), 0), dataList.size - 1)
                return dataList[xIndex].xAxisValue
            }
        }
        setData(mBarChat, dataList)
    }

    /**
     * Builds one bar entry and one colour per point, with the colours kept in the same order as
     * the entries.
     */
    private fun setData(mBarChat: BarChart, dataList: List<Data>) {
        val dataSets: ArrayList<IBarDataSet> = arrayListOf()
        val barEntryList: ArrayList<BarEntry> = arrayListOf()
        val barColorList: ArrayList<Int> = arrayListOf()
        // A non-negative balance takes leftColor and a negative one takes rightColor. A
        // zero-filled month is therefore drawn in leftColor.
        val leftColor = Color.rgb(37, 157, 150)
        val rightColor = Color.rgb(213, 94, 97)
        for (i in dataList.indices) {
            val data: Data = dataList[i]
            barEntryList.add(BarEntry(data.xValue, data.yValue))
            if (data.yValue >= 0) {
                barColorList.add(leftColor)
            } else {
                barColorList.add(rightColor)
            }
        }
        // When the chart already has data, only the first set's entries and colours are replaced.
        if (mBarChat.data != null && mBarChat.data.dataSetCount > 0) {
            // The cast assumes the existing first set is a BarDataSet. Any further sets are left
            // unchanged.
            val set1: BarDataSet = mBarChat.data.getDataSetByIndex(0) as BarDataSet
            set1.values = barEntryList
            set1.colors = barColorList
            set1.setValueTextColors(barColorList)
            // The data is notified first so its min and max are recomputed. The chart notify then
            // relayouts using those values.
            mBarChat.data.notifyDataChanged()
            mBarChat.notifyDataSetChanged()
        } else {
            val dataSet = BarDataSet(barEntryList, "Values")
            dataSet.colors = barColorList
            dataSet.setValueTextColors(barColorList)
            dataSets.add(dataSet)
            val data = BarData(dataSets.toList())
            // A text size of 0 hides the per-bar value labels.
            data.setValueTextSize(0f)
            // The width is in x units, so each bar fills half of the 1.0 gap between neighbouring
            // indices.
            data.barWidth = .5f
            mBarChat.data = data
            mBarChat.invalidate()
        }
    }

    /**
     * Stores one bar's x position, its balance and the label shown under it.
     */
    inner class Data(val xValue: Float, val yValue: Float, val xAxisValue: String)
}
