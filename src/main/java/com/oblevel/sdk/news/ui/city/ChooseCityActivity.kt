/*
 * Shows a grouped city list with a letter side bar and lets the user pick a city or retry
 * locating. onCreate parses the XML into cities and wires CityAdapter, the side bar and click
 * handling. It then either asks for location permission or starts locating and observes the shared
 * location LiveData through CityLocationObserver, which rewrites row 0 via setLocationCityName. A
 * pick stores selectCity, posts SUCCESS and finishes, and onDestroy then posts a final status.
 */
package com.oblevel.sdk.news.ui.city

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.ui.city.view.SideBar
import com.oblevel.sdk.news.ui.share.setStatusBarFollowNightMode
import com.oblevel.sdk.news.utils.CityLocator
import com.oblevel.sdk.news.utils.PreferenceDelegate
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.utils.LogUtil
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Lists cities from R.xml.oblevel_city, grouped by each "city" tag's id. Row 0's text is replaced
 * by location status and also acts as a retry button.
 */
class ChooseCityActivity : AppCompatActivity() {
  /**
   * Both values persist through PreferenceDelegate under the given keys. onDestroy copies
   * locationCity into selectCity only when no city has been picked yet.
   */
  private var locationCity: String by PreferenceDelegate("location_city", "")
  private var selectCity: String by PreferenceDelegate("select_city", "")

  /**
   * Request code shared by both permission requests and checked in onRequestPermissionsResult.
   */
  private val locationRequestCode = 1000
  private lateinit var centerTextView: TextView
  private lateinit var toolbar: Toolbar
  private lateinit var adapter: CityAdapter
  private lateinit var titleView: TextView
  private lateinit var cityRecyclerView: RecyclerView
  private lateinit var sideBar: SideBar
  private val cities = mutableListOf<CityEntry>()

  /**
   * Latest status from CityLocationObserver, or null when an update carries none. A row-0 retry is
   * refused while it is POSITIONING.
   */
  var locationStatus: LocationStatus? = LocationStatus.INIT

  /**
   * Rewrites only row 0; before parsing has added any city the call does nothing.
   */
  fun setLocationCityName(name: String) {
    if (cities.isNotEmpty()) {
      val entry = cities[0]
      entry.text = name
      cities[0] = entry
      adapter.notifyItemChanged(0)
    }
  }

  fun showCityTitle(city: String) {
    val title = getString(R.string.oblevel_choosecity_title)
    titleView.text = String.format(title, city)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.oblevel_sdk_activity_choosecity)

    toolbar = findViewById(R.id.toolbar)
    titleView = findViewById(R.id.toolbar_title)
    showCityTitle(CityLocator.getCity())

    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayShowTitleEnabled(false)
    toolbar.setNavigationOnClickListener(ChooseCityCloseListener(this))

    setStatusBarFollowNightMode()

    // Each item tag takes the id of the nearest preceding city tag as its group. For example, city
    // id A, item X, item Y, city id B, item Z puts X and Y in A and Z in B. Items before any city
    // tag get an empty group.
    var xmlparser: XmlResourceParser? = null
    try {
      xmlparser = resources.getXml(R.xml.oblevel_city)
      var groupTitle = ""
      var event = xmlparser.eventType
      while (event != XmlPullParser.END_DOCUMENT) {
        val name = xmlparser.name
        when (event) {
          XmlPullParser.START_TAG -> if ("city" == name) {
            groupTitle = xmlparser.getAttributeValue(null, "id").toString()
          } else if ("item" == name) {
            val city = xmlparser.getAttributeValue(null, "name").toString()
            cities.add(CityEntry(city, groupTitle))
          }
        }
        event = xmlparser.next()
      }
    } catch (e: XmlPullParserException) {
      LogUtil.i("XmlPullParserException", e)
    } catch (e: IOException) {
      LogUtil.i("IOException", e)
    } catch (t: Throwable) {
      // any other parse failure is ignored
    } finally {
      xmlparser?.close()
    }

    sideBar = findViewById(R.id.side_bar)
    adapter =
        CityAdapter(this, cities)


    centerTextView = findViewById(R.id.tv_center)
    cityRecyclerView = findViewById(R.id.city_recycler_view)
    cityRecyclerView.addItemDecoration(CityHeaderDecoration(this))
    cityRecyclerView.layoutManager = LinearLayoutManager(this)
    cityRecyclerView.adapter = adapter
    adapter.onItemClickListener = itemClickListener
    sideBar.setOnTouchingLetterChangedListener(sideBarListener)

    // Without fine-location permission, both location permissions are requested and locating waits
    // for onRequestPermissionsResult. Otherwise locating starts at once.
    if (ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) != PackageManager.PERMISSION_GRANTED
    ) {
      ActivityCompat.requestPermissions(
          this,
          arrayOf(
              Manifest.permission.ACCESS_FINE_LOCATION,
              Manifest.permission.ACCESS_COARSE_LOCATION
          ),
          locationRequestCode
      )
    } else {
      CityLocator.requestCity(true)
      SdkGlobals.instance.appViewModel.locationLiveData.observe(this, CityLocationObserver(this))
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    // Settles the shared status as the screen closes. A success, including ACTIVITY_SUCCESS, is
    // posted as SUCCESS after copying the located city into an empty selectCity. A locate still
    // POSITIONING is posted as FAILED, and any other or missing status posts nothing.
    SdkGlobals.instance.appViewModel.locationLiveData.value?.locationStatus?.let {
      val status = when (it) {
        LocationStatus.SUCCESS, LocationStatus.ACTIVITY_SUCCESS -> {
          if (selectCity.isBlank()) {
            selectCity = locationCity
          }
          LocationStatus.SUCCESS
        }
        LocationStatus.POSITIONING -> LocationStatus.FAILED
        else -> return
      }
      CityLocator.postState(status)
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    if (requestCode == locationRequestCode) {
      // A denied first result shows the failure text in row 0 plus a toast. Any other result
      // starts locating and observes exactly as onCreate does.
      if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        setLocationCityName("未获取到当前位置，点击再次获取")
        Toast.makeText(this, getString(R.string.oblevel_permission_location), Toast.LENGTH_SHORT)
            .show()
      } else {
        CityLocator.requestCity(true)
        SdkGlobals.instance.appViewModel.locationLiveData.observe(this, CityLocationObserver(this))
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  private val sideBarListener = object : SideBar.OnTouchingLetterChangedListener {
    override fun onLetterChanged(letter: String) {
      // getItemPosition returns -1 for an unknown letter, so such letters neither scroll nor set
      // the center view. An offset of 0 puts the group's first row at the top.
      val position = adapter.getItemPosition(letter)
      if (position != -1) {
        sideBar.setTextView(centerTextView)

        if (position != -1) {
          cityRecyclerView.scrollToPosition(position)
          val mLayoutManager = cityRecyclerView.layoutManager as LinearLayoutManager
          mLayoutManager.scrollToPositionWithOffset(position, 0)
        }
      }
    }
  }

  private val itemClickListener = object : CityAdapter.OnCityClickListener {
    override fun onItemClick(
      v: View,
      bean: CityEntry,
      position: Int
    ) {
      // Row 0 showing the positioning or failure text acts as a retry: it asks for permission if
      // missing, refuses with a toast while already POSITIONING, and otherwise posts POSITIONING
      // and locates again. Row 0 showing a city name is picked like any other row.
      if (position == 0) {
        if (bean.text == "定位中…" || bean.text == "未获取到当前位置，点击再次获取") {
          if (ActivityCompat.checkSelfPermission(
                  this@ChooseCityActivity,
                  Manifest.permission.ACCESS_FINE_LOCATION
              ) != PackageManager.PERMISSION_GRANTED
          ) {
            ActivityCompat.requestPermissions(
                this@ChooseCityActivity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                locationRequestCode
            )
            return
          }

          if (locationStatus == LocationStatus.POSITIONING) {
            Toast.makeText(this@ChooseCityActivity, R.string.oblevel_location_start, Toast.LENGTH_SHORT)
                .show()
            return
          }
          CityLocator.postState(LocationStatus.POSITIONING)
          CityLocator.requestCity(true)
          return
        }
      } else if (CityLocator.getCity() == bean.text) {
        return
      }
      // Stores the pick, refreshes the title, posts SUCCESS and closes the screen.
      selectCity = bean.text
      showCityTitle(bean.text)
      CityLocator.postState(LocationStatus.SUCCESS)
      finish()
    }
  }
}
