/*
 * Stand-in for a Google Analytics v2 internal type: the owner that p holds.
 */
package com.google.analytics.tracking.android;

class n {
}
