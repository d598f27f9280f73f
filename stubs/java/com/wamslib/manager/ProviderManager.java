// Stand-in for the WAMS ad mediation library's handle on a loaded ad network; never created here.
package com.wamslib.manager;

public class ProviderManager {
}
