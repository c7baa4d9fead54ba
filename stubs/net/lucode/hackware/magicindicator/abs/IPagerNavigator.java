// Stand-in for MagicIndicator's IPagerNavigator: what a MagicIndicator forwards to its navigator.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageSelected(int position);
}
