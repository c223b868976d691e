/*
 * Shows a wallpaper catalogue: a grid of basic pictures, then a premium section with a header, a
 * two-tab bar that follows the scroll position, a favorites view and a side drawer of menu
 * actions. onAttach sets up the activity, config and analytics. onViewCreated then calls
 * setupRecyclerView, which sizes the grid, builds the Groupie sections, wires the tabs and calls
 * buildNavMenu. A local shownView counter, shared by the tab, favorites and scroll listeners,
 * records which view is showing. EventBus strings drive back handling, a retry rebuild and billing
 * refreshes, and are ignored while the resumed flag is false.
 */
package app.screens

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.BasicItemAdapter
import app.adapters.EmptyFavoriteAdapter
import app.adapters.NewPicItemAdapter
import app.adapters.PremiumHeaderAdapter
import app.adapters.PremiumItemAdapter
import app.butterfly.popup.AdDialog
import app.butterfly.popup.CornerDialog
import app.butterfly.popup.PremiumPopup
import app.butterfly.popup.RateDialog
import app.butterfly.popup.RatingDialog
import app.butterfly.popup.UpdateDialog
import app.wallpaper.AppConfig
import app.wallpaper.AppSettings
import app.wallpaper.BillingManager
import app.wallpaper.EventBus
import app.wallpaper.MainNavigator
import app.wallpaper.UrlOpener
import app.wallpaper.viewBinding
import com.sytenia.butterflies.live.wallpaper.R
import com.sytenia.butterflies.live.wallpaper.activities.MyDrawerLayout
import com.sytenia.butterflies.live.wallpaper.customs.GenericView
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView
import com.sytenia.butterflies.live.wallpaper.customs.NavItemView
import com.sytenia.butterflies.live.wallpaper.customs.PremiumNavItemView
import app.ui.binding.DrawerLayoutBinding
import com.sytenia.butterflies.live.wallpaper.decoders.DataNotification
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import androidx.drawerlayout.widget.DrawerLayout
import androidx.transition.TransitionInflater
import app.toast.CustomToast
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Section
import io.reactivex.disposables.Disposable
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.sqrt

class PicsScreenFragment : Fragment(R.layout.activity_pics_screen) {

    private val binding: DrawerLayoutBinding by viewBinding(DrawerLayoutBinding::bind)
    /**
     * Set to true in onAttach, onStart and when the screen is unhidden, and set to false only in
     * onStop. The EventBus handler drops every event while it is false.
     */
    private var resumed = false
    /**
     * Created in onViewCreated and disposed in onDestroyView, so a destroyed view stops receiving
     * bus events.
     */
    private var subscription: Disposable? = null
    private lateinit var config: AppConfig
    private var screenWidth = 0f
    private var screenHeight = 0f
    /**
     * Looked up in the activity by buildNavMenu. drawerOpen mirrors its state through the drawer
     * listener and decides whether back or a nav action closes it.
     */
    private var drawerLayout: MyDrawerLayout? = null
    private var drawerOpen = false
    /**
     * Set in onViewCreated and cleared in onDestroyView. Callers use ?. so navigation after the
     * view is gone does nothing.
     */
    private var fragmentNavigator: MainNavigator? = null
    private var analytics: FirebaseAnalytics? = null
    /**
     * Replaces Fragment's own activity property inside this class. Because it is lateinit and
     * assigned in onAttach, any use before onAttach throws.
     */
    private lateinit var activity: FragmentActivity

    /**
     * Builds the grid from scratch each time: a new adapter, layout manager, item adapters and
     * listeners. It is called from onViewCreated and again by the retry event. The only state it
     * carries across calls lives in config's premium order and AppSettings.notification, and it
     * clears the notification after reading it.
     */
    private fun setupRecyclerView() {
        val displayMetrics = resources.displayMetrics
        screenHeight = displayMetrics.heightPixels.toFloat()
        screenWidth = displayMetrics.widthPixels.toFloat()

        val imageScale = 0.0022f
        val baseMultiplier = 130
        // Column count and padding both scale with sqrt(width * height). On a 1080 x 1920 screen
        // the root is 1440, and the divisor below is 0.0022 * 1440 * 130 = 411.84.
        val squareRoot = sqrt(screenWidth * screenHeight)

        // 1080 / 411.84 = 2.62, which truncates to 2 columns. The ratio reduces to about 3.5 *
        // sqrt(width / height), so only the aspect ratio matters: 9:16 gives 2, a square gives 3
        // and 16:9 gives 4.66, which the cap below limits to 4.
        val calculatedSpan = (screenWidth / (imageScale * squareRoot * baseMultiplier)).toInt()
        val maxSpans = 4
        val spanCount = minOf(calculatedSpan, maxSpans)

        // Each cell is 1.46 times the column width. With 1080 px and 2 columns that is 1080 * 1.46
        // / 2 = 788.4 px.
        val itemHeight = (screenWidth * 1.46f) / spanCount

        val adapter = GroupAdapter<GroupieViewHolder>()
        // Groupie's spanSizeLookup reads this count, so the layout manager below must be built
        // with the same value.
        adapter.spanCount = spanCount

        val layoutManager = GridLayoutManager(activity, adapter.spanCount)
        layoutManager.spanSizeLookup = adapter.spanSizeLookup

        val paddingFactor = 0.018f
        // On the 1080 x 1920 example, 0.018 * 1440 = 25.92, which truncates to 25 px.
        val padding = (paddingFactor * squareRoot).toInt()

        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        // The same padding is used around the list and again as per-item offsets, so the gap
        // between two cells is twice the edge gap. Turning off child and padding clipping lets
        // items draw into the padding while scrolling.
        binding.recyclerView.setPadding(padding, padding, padding, padding)
        binding.recyclerView.clipToPadding = false
        binding.recyclerView.clipChildren = false
        binding.recyclerView.setHasFixedSize(true)
        // A rebuild (the no-internet retry) replaces the offsets and the scroll listener below.
        while (binding.recyclerView.itemDecorationCount > 0) binding.recyclerView.removeItemDecorationAt(0)
        binding.recyclerView.clearOnScrollListeners()
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.set(padding, padding, padding, padding)
            }
        })

        // Each basic adapter gets its position i in the list, not the item's index field.
        val basicItems = ArrayList<BasicItemAdapter>(config.basicItems.size)
        for (i in 0 until config.basicItems.size) {
            val basicPic = BasicItemAdapter(
                config.basicItems[i].name,
                activity,
                squareRoot,
                itemHeight,
                spanCount,
                config,
                i
            )
            basicItems.add(basicPic)
        }

        // The data is copied before AppSettings.notification is cleared further down, so a
        // notification affects only the first build after it arrives.
        val receivedData = AppSettings.notification
        val notificationData = if (receivedData != null) {
            DataNotification(receivedData.type, receivedData.newPicsId, receivedData.message)
        } else {
            null
        }

        val isTheNewPicSystem: Boolean

        // Only a notification of the newPicsKey type switches premium cells to NewPicItemAdapter.
        // No notification, or any other type, uses PremiumItemAdapter.
        val premiumItems = if (notificationData != null && notificationData.type == AppSettings.newPicsKey) {
            isTheNewPicSystem = true

            // Pictures announced by the notification are moved to the top of the premium list
            val itemsToReorder = ArrayList<AppConfig.PicItem>()
            for (item in config.premiumItems) {
                // Example: premium indices [1,2,3,4,5] with newPicsId holding 4 and 2 become
                // [2,4,1,3,5], and the matches keep their list order. The shared config list
                // itself is reordered, so the new order stays for later builds and favorites.
                if (notificationData.newPicsId!!.contains(item.index)) {
                    itemsToReorder.add(item)
                }
            }
            for (item in itemsToReorder) {
                config.premiumItems.remove(item)
            }
            config.premiumItems.addAll(0, itemsToReorder)

            val newPicItems = ArrayList<NewPicItemAdapter>(config.premiumItems.size)
            for (i in 0 until config.premiumItems.size) {
                // Unlike the plain premium cells, each of these also gets the notification data.
                val picAdapter = NewPicItemAdapter(
                    config.premiumItems[i].name,
                    activity,
                    squareRoot,
                    itemHeight,
                    spanCount,
                    config,
                    i,
                    notificationData
                )
                newPicItems.add(picAdapter)
            }
            newPicItems
        } else {
            isTheNewPicSystem = false

            val premiumPicItems = ArrayList<PremiumItemAdapter>(config.premiumItems.size)
            for (i in 0 until config.premiumItems.size) {
                val picAdapter = PremiumItemAdapter(
                    config.premiumItems[i].name,
                    activity,
                    squareRoot,
                    itemHeight,
                    spanCount,
                    config,
                    i
                )
                premiumPicItems.add(picAdapter)
            }
            premiumPicItems
        }
        val basicHolderSection = Section()
        // The update check runs on every grid build, including retry rebuilds.
        UpdateDialog().checkForUpdate(activity)
        AppSettings.notification = null

        val premiumHolderSection = Section()

        // The section objects are kept and re-added by resetAdapter, so the positions read below
        // stay valid after leaving favorites.
        val basicSection = Section(basicItems)
        basicHolderSection.add(basicSection)
        val headerHeight = dpToPx(45f)
        val premiumHeader = PremiumHeaderAdapter(headerHeight)
        premiumHolderSection.add(premiumHeader)
        val premiumSection = Section(premiumItems)
        premiumHolderSection.add(premiumSection)
        // Not added to the adapter here. refillFavorites shows it in place of the two holders.
        val favoritesHolderSection = Section()

        adapter.add(basicHolderSection)
        adapter.add(premiumHolderSection)

        buildNavMenu()

        // The basic holder is added first, so its position is 0. The premium holder starts at its
        // header, at a position equal to the basic item count. With 20 basic pictures the header
        // sits at 20 and the first premium picture at 21.
        val basicStringPosition = adapter.getAdapterPosition(basicHolderSection)
        val premiumStringPosition = adapter.getAdapterPosition(premiumHolderSection)
        val tabBar = arrayOf(binding.tabBar.basic, binding.tabBar.premium)

        if (isTheNewPicSystem) {
            // Wait until a tab has laid out, then jump to the premium section
            GlobalScope.launch {
                // The loop ends once either tab has laid out or the view is gone. The scroll then
                // runs either way, posted to the UI thread because GlobalScope.launch runs off the
                // main thread by default.
                while (!tabBar[0].laidOut
                    && !tabBar[1].laidOut
                    && view != null
                ) {
                    delay(100)
                }
                activity.runOnUiThread {
                    layoutManager.scrollToPosition(premiumStringPosition + 1)
                }
            }
        }

        // 0: basic tab, 1: premium tab, 2: favorites
        var shownView = 0
        // Each tab's listener captures its own index i, which the when below matches on.
        for (i: Int in tabBar.indices) {
            tabBar[i].setListener(object : GenericView.GenericViewListener {
                override fun onClick() {
                    // A tap changes tab states only when neither tab is mid-ripple. The tapped tab
                    // is switched on and the other off.
                    val allOff = checkTabsOff(tabBar)

                    if (allOff) {
                        for (j in tabBar.indices) {
                            if (j != i) tabBar[j].setStateOff()
                            else tabBar[j].setStateOn(false)
                        }
                    }
                }

                override fun onRippleFinished(on: Boolean) {
                    // shownView still holds the previous view at this point and is updated after
                    // the when. Each branch therefore reacts to where the user came from.
                    when (i) {
                        // Acts only when on is false. Coming from premium it scrolls to the basic
                        // start, coming from favorites it restores both sections, and coming from
                        // basic it only logs.
                        0 -> if (!on) {
                            if (shownView == 1)
                                layoutManager.scrollToPosition(basicStringPosition)
                            else if (shownView > 1)
                                resetAdapter(adapter, basicHolderSection, premiumHolderSection)

                            analytics?.let {
                                val bundle = ParametersBuilder()
                                bundle.param("myScreenName", "PicsScreen")
                                bundle.param("myButtonName", "basicTapBar")
                                analytics!!.logEvent("myButtonPress", bundle.bundle)
                            }
                        }

                        // Coming from basic it scrolls to the first premium picture. Coming from
                        // favorites it first restores the sections and then does the same scroll.
                        1 -> if (!on) {
                            if (shownView == 0)
                                layoutManager.scrollToPosition(premiumStringPosition + 1)
                            else if (shownView > 1) {
                                resetAdapter(adapter, basicHolderSection, premiumHolderSection)
                                layoutManager.scrollToPosition(premiumStringPosition + 1)
                            }

                            analytics?.let {
                                val bundle = ParametersBuilder()
                                bundle.param("myScreenName", "PicsScreen")
                                bundle.param("myButtonName", "premiumTapBar")
                                analytics!!.logEvent("myButtonPress", bundle.bundle)
                            }
                        }
                    }
                    shownView = i
                }
            })
        }

        // This handler only checks its own ripple, unlike the drawer items, which check every
        // entry in navItems.
        binding.menuItems.favoritesItem.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (!binding.menuItems.favoritesItem.isRippling()) {
                    binding.menuItems.favoritesItem.startRipple()
                }
            }

            override fun onRippleFinished() {
                layoutManager.scrollToPosition(basicStringPosition)
                // shownView 2 marks the favorites view. The tab handlers use it to know the
                // sections must be restored, and the scroll listener uses it to stop syncing tabs.
                refillFavorites(squareRoot, itemHeight, spanCount, favoritesHolderSection, adapter)
                shownView = 2

                // Both tabs are switched off, so neither looks selected while favorites are
                // showing.
                for (tab in tabBar) tab.setStateOff()

                if (drawerOpen) drawerLayout?.closeDrawer(Gravity.START)

                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "PicsScreen")
                    bundle.param("myButtonName", "favoritesNav")
                    analytics!!.logEvent("myButtonPress", bundle.bundle)
                }
            }
        })

        // Local to this build, so every rebuild starts tracking again from 0.
        var lastPosition = 0
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only the basic and premium view is synced. In favorites, positions do not match
                // the sections.
                if (shownView < 2) {
                    var position = layoutManager.findFirstVisibleItemPosition()
                    // findFirstVisibleItemPosition returns -1 when nothing is visible. Falling
                    // back to lastPosition means no tab change is triggered.
                    if (position < 0) position = lastPosition
                    if (lastPosition != position) {
                        // With the header at 20, a first visible position of 19 keeps basic on,
                        // and 20 switches to premium. Tabs only change when the position moved and
                        // no tab ripple is active.
                        if (position >= premiumStringPosition) {
                            if (checkTabsOff(tabBar)) {
                                tabBar[0].setStateOff()
                                tabBar[1].setStateOn(true)
                            }
                        } else if (position < premiumStringPosition) {
                            if (checkTabsOff(tabBar)) {
                                tabBar[0].setStateOn(true)
                                tabBar[1].setStateOff()
                            }
                        }
                    }
                    lastPosition = position
                }
            }
        })
    }

    /**
     * Wires the drawer items, the drawer listener and both toolbar buttons. A tap only starts a
     * ripple, and the action runs in onRippleFinished. navItems gates taps so no new ripple starts
     * while any listed item is still rippling.
     */
    private fun buildNavMenu() {
        val navItems = ArrayList<NavItemView>()
        navItems.add(binding.menuItems.backItem)
        navItems.add(binding.menuItems.favoritesItem)
        navItems.add(binding.menuItems.infoItem)
        navItems.add(binding.menuItems.moreItem)
        navItems.add(binding.menuItems.shareItem)
        // The rate item is listed only while the rate preference is false, matching the listener
        // set conditionally below.
        if (!config.rateUsClickedPref.getValue()) navItems.add(binding.menuItems.rateItem)

        binding.menuItems.backItem.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (isNoneRippling(navItems)) binding.menuItems.backItem.startRipple()
            }

            override fun onRippleFinished() {
                if (drawerOpen) drawerLayout?.closeDrawer(Gravity.START)

                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "PicsScreen")
                    bundle.param("myButtonName", "backNav")
                    analytics!!.logEvent("myButtonPress", bundle.bundle)
                }
            }
        })

        binding.menuItems.infoItem.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (isNoneRippling(navItems)) binding.menuItems.infoItem.startRipple()
            }

            override fun onRippleFinished() {
                // The callback hides the rate item and removes it from navItems, so it no longer
                // counts in the ripple check.
                RateDialog().show(activity) {
                    binding.menuItems.rateItem.visibility = View.GONE
                    navItems.remove(binding.menuItems.rateItem)
                }

                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "PicsScreen")
                    bundle.param("myButtonName", "infoNav")
                    analytics!!.logEvent("myButtonPress", bundle.bundle)
                }
            }
        })

        binding.menuItems.moreItem.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (isNoneRippling(navItems)) binding.menuItems.moreItem.startRipple()
            }

            override fun onRippleFinished() {
                val publisherName = config.storeInfo.storeName
                // A store name of a single space shows the no-internet toast instead of opening
                // the store.
                if (publisherName == " ")
                    CustomToast.makeText(
                        activity.applicationContext,
                        "No internet, try again",
                        Toast.LENGTH_LONG
                    ).show()
                else {
                    // The market: scheme is tried first. If no app handles it,
                    // ActivityNotFoundException falls back to opening the web developer page
                    // through UrlOpener.
                    try {
                        val intentMarket = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:$publisherName")
                        )
                        intentMarket.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        this@PicsScreenFragment.startActivity(intentMarket)
                    } catch (e: ActivityNotFoundException) {
                        UrlOpener(
                            activity,
                            "https://play.google.com/store/apps/developer?id=$publisherName"
                        )
                    }
                }

                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "PicsScreen")
                    bundle.param("myButtonName", "moreNav")
                    analytics!!.logEvent("myButtonPress", bundle.bundle)
                }
            }
        })

        binding.menuItems.shareItem.setListener(object : NavItemView.ClickListener {
            override fun onClick() {
                if (isNoneRippling(navItems)) binding.menuItems.shareItem.startRipple()
            }

            override fun onRippleFinished() {
                val share = Intent(Intent.ACTION_SEND)
                share.setType("text/plain")
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + activity.applicationContext.packageName
                )

                // Any exception from starting the chooser is recorded to Crashlytics and shown as
                // a toast, instead of propagating.
                try {
                    startActivity(Intent.createChooser(share, "Share this app with your friends..."))
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance()
                        .recordException(e)
                    CustomToast.makeText(
                        activity,
                        "We found no apps on your phone to handle sharing functionality!",
                        Toast.LENGTH_LONG
                    ).show()
                }

                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "PicsScreen")
                    bundle.param("myButtonName", "shareNav")
                    analytics!!.logEvent("myButtonPress", bundle.bundle)
                }
            }
        })

        // When the preference is already true, the rate item gets no listener and is hidden.
        if (!config.rateUsClickedPref.getValue()) {
            binding.menuItems.rateItem.setListener(object : NavItemView.ClickListener {
                override fun onClick() {
                    if (isNoneRippling(navItems)) binding.menuItems.rateItem.startRipple()
                }

                override fun onRippleFinished() {
                    RatingDialog().show(activity, "Back", {
                        binding.menuItems.rateItem.visibility = View.GONE
                        navItems.remove(binding.menuItems.rateItem)
                    }, {})

                    analytics?.let {
                        val bundle = ParametersBuilder()
                        bundle.param("myScreenName", "PicsScreen")
                        bundle.param("myButtonName", "rateNav")
                        analytics!!.logEvent("myButtonPress", bundle.bundle)
                    }
                }
            })
        } else binding.menuItems.rateItem.visibility = View.GONE

        // The premium item is refreshed now, again on each drawer open, and on billingStateChange
        // events.
        updatePremiumNav()
        binding.menuItems.premiumItem.setListener(object : PremiumNavItemView.ClickListener {
            override fun onClick() {
                if (isNoneRippling(navItems)) binding.menuItems.premiumItem.startRipple()
            }

            override fun onRippleFinished() {
                // The popup appears only when BillingManager reports a known price. Otherwise the
                // tap just logs.
                if (BillingManager.isPriceKnown())
                    PremiumPopup().show(activity, this@PicsScreenFragment)

                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "PicsScreen")
                    bundle.param("myButtonName", "adFreeNav")
                    analytics!!.logEvent("myButtonPress", bundle.bundle)
                }
            }
        })

        // Found in the activity, not in this fragment's binding. If it is absent the field stays
        // null, and every open or close call is skipped.
        drawerLayout = activity.findViewById(R.id.drawer_layout)
        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

            override fun onDrawerOpened(drawerView: View) {
                updatePremiumNav()
                drawerOpen = true
            }

            override fun onDrawerClosed(drawerView: View) {
                drawerOpen = false
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })

        binding.mainToolbar.menuMainButton.setListener(object : ImageButtonView.ImageButtonListener {
            override fun onClick() {
                binding.mainToolbar.menuMainButton.playRipple()
            }

            override fun onRippleFinished() {
                // Opens only when the listener-tracked flag says the drawer is closed.
                if (drawerOpen == false) drawerLayout?.openDrawer(Gravity.START)

                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "PicsScreen")
                    bundle.param("myButtonName", "openNavMenu")
                    analytics!!.logEvent("myButtonPress", bundle.bundle)
                }
            }
        })

        binding.mainToolbar.moreMainButton.setListener(object : ImageButtonView.ImageButtonListener {
            override fun onClick() {
                binding.mainToolbar.moreMainButton.playRipple()
            }

            override fun onRippleFinished() {
                CornerDialog().showDialog(activity)

                analytics?.let {
                    val bundle = ParametersBuilder()
                    bundle.param("myScreenName", "PicsScreen")
                    bundle.param("myButtonName", "moreToolbar")
                    analytics!!.logEvent("myButtonPress", bundle.bundle)
                }
            }
        })
    }

    /**
     * Returns true for an empty list as well.
     */
    private fun isNoneRippling(navItems: ArrayList<NavItemView>): Boolean {
        return navItems.none { it.isRippling() }
    }

    /**
     * Replaces the favorites content with the same two holder sections that setupRecyclerView
     * added, in the same order.
     */
    private fun resetAdapter(
        adapter: GroupAdapter<GroupieViewHolder>,
        basicHolderSection: Section,
        premiumHolderSection: Section
    ) {
        adapter.clear()
        adapter.add(basicHolderSection)
        adapter.add(premiumHolderSection)
    }

    /**
     * Reads each item's liked flag through getIndexedBool, using the prefix and the item's index
     * field. The adapter itself gets the list position i. The loops are bounded by basicPicNr and
     * premiumPicNr, which must not exceed the list sizes.
     */
    private fun refillFavorites(
        squareRoot: Float,
        itemHeight: Float,
        spanCount: Int,
        favoritesHolderSection: Section,
        adapter: GroupAdapter<GroupieViewHolder>
    ) {
        val sortedBasicFavoriteItems = ArrayList<BasicItemAdapter>()
        val sortedPremiumFavoriteItems = ArrayList<PremiumItemAdapter>()

        val basicCount = config.basicPicNr.getValue()
        for (i in 0 until basicCount) {
            if (config.getIndexedBool(
                    config.likedBasicPrefix,
                    config.basicItems[i].index
                )
            ) {
                val picAdapter = BasicItemAdapter(
                    config.basicItems[i].name,
                    activity,
                    squareRoot,
                    itemHeight,
                    spanCount,
                    config,
                    i
                )
                sortedBasicFavoriteItems.add(picAdapter)
            }
        }

        val premiumCount = config.premiumPicNr.getValue()

        for (i in 0 until premiumCount) {
            if (config.getIndexedBool(
                    config.likedPremiumPrefix,
                    config.premiumItems[i].index
                )
            ) {
                val picAdapter = PremiumItemAdapter(
                    config.premiumItems[i].name,
                    activity,
                    squareRoot,
                    itemHeight,
                    spanCount,
                    config,
                    i
                )
                sortedPremiumFavoriteItems.add(picAdapter)
            }
        }

        // The holder is cleared and refilled on every visit, so likes changed since the last visit
        // show up.
        favoritesHolderSection.clear()
        if (sortedBasicFavoriteItems.size != 0) {
            val basicSection = Section(sortedBasicFavoriteItems)
            favoritesHolderSection.add(basicSection)
        }
        if (sortedPremiumFavoriteItems.size != 0) {
            val premiumSection = Section(sortedPremiumFavoriteItems)
            favoritesHolderSection.add(premiumSection)
        }

        adapter.clear()

        // With no favorites, a placeholder item is added, so the adapter always gets the holder.
        if (favoritesHolderSection.itemCount == 0) {
            val emptyFavAdapter = EmptyFavoriteAdapter()
            favoritesHolderSection.add(emptyFavAdapter)
            adapter.add(favoritesHolderSection)
        } else adapter.add(favoritesHolderSection)
    }

    /**
     * True only when neither tab is animating. Callers use it to leave tab states alone during a
     * ripple.
     */
    private fun checkTabsOff(tabBar: Array<GenericView>): Boolean {
        return !tabBar[0].isRippleActive() && !tabBar[1].isRippleActive()
    }

    /**
     * Posted to the UI thread so it can be called from any thread. The view check skips it once
     * the view is gone. States 0 and 1 hide the item, 2 shows the member text, 3 shows the offer
     * with the price, and any other value leaves the item as it is.
     */
    private fun updatePremiumNav() {
        activity.runOnUiThread {
            if (view != null) {
                val billingState = BillingManager.currentState
                if (billingState == 0
                    || billingState == 1
                ) binding.menuItems.premiumItem.visibility = View.GONE
                else if (billingState == 2) {
                    binding.menuItems.premiumItem.visibility = View.VISIBLE
                    binding.menuItems.premiumItem.updateTexts(
                        "Premium Member",
                        arrayOf("You are a premium", "member")
                    )
                } else if (billingState == 3) {
                    val instance = BillingManager.getInstance(activity.applicationContext)
                    binding.menuItems.premiumItem.visibility = View.VISIBLE
                    binding.menuItems.premiumItem.updateTexts(
                        "Become Premium",
                        arrayOf("Unlock all in Premium", "pack + no ads for " + instance.priceState.getPrice())
                    )
                }
            }
        }
    }

    /**
     * Uses the system display density. 45 dp at density 2.75 gives 123.75, which truncates to 123
     * px.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    // Shows the exit dialog chosen by the config and runs onFinish while the activity is still alive
    private fun showExitDialog(activity: Activity, appConfig: AppConfig, onFinish: () -> Unit) {
        // At most one branch runs. Any mode other than the three codes shows nothing, and onFinish
        // is never called.
        val exitDialogType = appConfig.computeAdMode()
        if (exitDialogType == appConfig.codeOne) {
            RatingDialog().show(activity, rated = {}) {
                if (!activity.isDestroyed && !activity.isFinishing) onFinish()
            }
        } else if (exitDialogType == appConfig.codeTwo) {
            AdDialog().show(activity) {
                if (!activity.isDestroyed && !activity.isFinishing) onFinish()
            }
        } else if (exitDialogType == appConfig.codeThree && !activity.isDestroyed && !activity.isFinishing) {
            onFinish()
        }
    }

    /**
     * Runs before onViewCreated. This is also the only place resumed is set and the current screen
     * recorded on attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // These are set here so that activity, config and analytics exist before onViewCreated
        // runs setupRecyclerView.
        activity = requireActivity()
        config = AppConfig.getInstance(activity.applicationContext)
        // The catalogue has been shown: from now on leaving the app may ask for a rating.
        config.initialized = true
        analytics = Firebase.analytics

        analytics?.let {
            val bundle = ParametersBuilder()
            bundle.param("myScreenName", "PicsScreen")
            analytics!!.logEvent("myOpenScreen", bundle.bundle)
        }

        resumed = true
        // Throws if the fragment was added without a tag. Otherwise it records this screen as
        // MainNavigator's current one.
        MainNavigator.currentScreen = tag!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.fade)
    }

    override fun onDestroyView() {
        // Disposed before super, so no bus event reaches a view that is being torn down.
        subscription?.dispose()
        fragmentNavigator = null
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only unhiding changes state here. Hiding leaves resumed as it was.
        if (!hidden) {
            resumed = true
            MainNavigator.currentScreen = tag!!
        }
    }

    override fun onStart() {
        resumed = true
        super.onStart()
    }

    override fun onStop() {
        resumed = false
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taken with each view, as onDestroyView drops it (a re-attached screen gets no onAttach).
        fragmentNavigator = MainNavigator.getInstance(activity.applicationContext)
        setupRecyclerView()
        // Subscribed after setupRecyclerView, so handlers only ever see a built grid.
        subscription = EventBus.ofType(String::class.java).subscribe {
            if (!resumed || this@PicsScreenFragment.view == null || it == null) return@subscribe

            when (it) {
                "myPicsScreenBack" -> {
                    val appConfig =
                        AppConfig.getInstance(activity.applicationContext)
                    // Back is handled in order: an open drawer is closed first. Otherwise a
                    // purchased user gets the exit dialog and then finishes the activity, and
                    // everyone else is swapped to the main screen.
                    if (drawerOpen == true)
                        drawerLayout?.closeDrawer(Gravity.START)
                    else if (BillingManager.isPurchased())
                        showExitDialog(activity, appConfig) {
                            activity.runOnUiThread { activity.finish() }
                        }
                    else
                        fragmentNavigator?.swapFragment(activity, "mainScreenFrag", "picsScreenFrag")
                }

                "myNoInternetRetry" -> {
                    // Detaches the no-internet screen and rebuilds the grid from the current
                    // config.
                    fragmentNavigator?.swapFragmentDetach(activity, "picsScreenFrag", "noInternetFrag")
                    setupRecyclerView()
                }
                "billingStateChange" -> updatePremiumNav()
            }
        }
    }
}
