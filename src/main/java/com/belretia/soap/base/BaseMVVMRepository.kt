package com.belretia.soap.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps a repository's running requests so that they can be cancelled together.
 */
open class BaseMVVMRepository {

    private val compositeDisposable = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun unDisposable() {
        compositeDisposable.clear()
    }

    fun serverError(status: Int): Throwable = Exception("server status $status")
}
