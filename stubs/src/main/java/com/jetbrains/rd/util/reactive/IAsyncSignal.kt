// Stand-in for the reactive framework's signal that may be fired off the protocol thread.
package com.jetbrains.rd.util.reactive

interface IAsyncSignal<T> : ISignal<T>
