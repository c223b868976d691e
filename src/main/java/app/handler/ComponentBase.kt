package app.handler

import coroutines.m0_2
import coroutines.s1_2
import kotlinx.coroutines.InternalCoroutinesApi

@OptIn(InternalCoroutinesApi::class)
sealed class ComponentBase : s1_2(), m0_2
