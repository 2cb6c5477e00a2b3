/*
 * Stand-in for the rewarded-video ad SDK's ad info (an ad service, not rebuilt).
 */
package com.anythink.core.b;

public class a {
}
