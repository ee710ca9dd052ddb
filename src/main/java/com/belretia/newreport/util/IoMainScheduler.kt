/*
 * Runs upstream work on the IO pool and delivers results on the Android main thread.
 */
package com.belretia.newreport.util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainScheduler<T> : BaseScheduler<T>(Schedulers.io(), AndroidSchedulers.mainThread())
