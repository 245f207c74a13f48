package com.e4a.runtime.annotations;

/** Stand-in for E4A's runtime, which the component is built against. */
public @interface SimpleObject {
}
