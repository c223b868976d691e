@file:OptIn(InternalCoroutinesApi::class)

package coroutines

import kotlinx.coroutines.InternalCoroutinesApi

/** The library's public delay and main-dispatcher types under the names app.handler imports. */
typealias m0_2 = kotlinx.coroutines.Delay
typealias s1_2 = kotlinx.coroutines.MainCoroutineDispatcher
