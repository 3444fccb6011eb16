/*
 * Lifecycle, connectivity and upgrade-prompt entry points that the main screen calls on its
 * presenter.
 */
package no.talrebex.bysykkel.ui.main

interface MainContract {
    fun attachView(view: MainView)
    fun detachView()
    fun disposeSubscriptions()

    fun onStart()
    fun onResume(resumeData: MainResumeData)
    fun onPause()
    fun onNetworkStateChanged(connected: Boolean)
    fun promptAppUpgrade(forceUpgrade: Boolean)
}
