// Stand-in for a map host type (atak.core.rp) that the plug-in uses only as the parameter type of
// its export task (an AsyncTask<rp, ...>, started with no parameters), so it has no members.
package atak.core;

public class rp {
}
