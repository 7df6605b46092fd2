package com.lanlalor.cyclingworld.mine;

/**
 * @ClassName: PrepaidListActivity
 * @Description:充值列表
 */
public class PrepaidListActivity {

}
