package com.teltetra.fg;

import com.teltetra.WWBaseFragment;

/**
 * 放在FGBaseFragmentActivity各个页签里的Fragment的基类
 */
public class FGBaseFragment extends WWBaseFragment {
}
