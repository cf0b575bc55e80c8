// Stand-in for the host's icon palette class (user.icon h), named by the enter-location
// drop-down request as the palette to offer.
package com.galdetix.android.user.icon;

public class h {
}
