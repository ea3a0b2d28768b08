/*
 * Empty marker interface; BaseFragment keeps an attaching context that implements it.
 */
package asian.naughtydate.cecommon.base;

public interface FragmentHost {

}
