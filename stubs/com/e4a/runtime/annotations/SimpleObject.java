/* Stand-in for E4A's runtime, which the component is built against. */
package com.e4a.runtime.annotations;

public @interface SimpleObject {
}
