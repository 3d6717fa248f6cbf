/*
 * Holds the game's static text and lookup tables as public arrays, plus one routine that fills
 * gameInfoLines from mode. Most tables are parallel or keyed by index: itemCosts and
 * itemDescriptions share one item index, stageIndexPairs lines up with areaNames and areaHints,
 * and storyStates is keyed by world. setupInfoLines reads mode, so mode must be set before
 * initInfo runs.
 */
package unnamed;

public class GameText {
	public static byte mode = 0;
	public static String channelTag = "XX";
	public static boolean doubleBuffered = false;
	public static final String[] exitPrompts = new String[] { "你确定要访问游戏频道", "并退出游戏吗？" };
	public static final String[] moreGamesLabels = {"更多精彩游戏", "尽在游戏频道", "wap.games.example" };
	/**
	 * Starts empty and is replaced only by setupInfoLines. A mode of 1 leaves whatever array is
	 * already here, so if no other mode has been applied first, it stays empty.
	 */
	public static String[] gameInfoLines = new String[0];
	/**
	 * Six help pages, each an array whose first string is the page title; the doubled backslash in
	 * each literal puts a single backslash into the string.
	 */
	public static final String[][] helpTexts = {
			new String[]
			{
					"\\y9【游戏描述】",
					"\\y1魔域降临，冥王\\y3奥西里斯\\y1复活传说，女探险家\\y2艾玛\\y1重新踏上探险之路，一步步探索谜团的真相，最终挑战冥王\\y3奥西里斯\\y1的传奇经历……" },
			new String[]
			{ "\\y9【使用规则】", "\\y1使用\\y4数字键盘\\y1或\\y4导",
					"航键盘\\y1进行游戏操", "作，根据屏幕中出",
					"现的\\y4按键提示\\y1进行", "游戏。" },
			new String[]
			{ "\\y9【菜单操作】", "\\y52 ：\\y1向上移动选项",
					"\\y58 ：\\y1向下移动选项",
					"\\y55 ：\\y1确定当前选项", "\\y5左软键：\\y1确定",
					"\\y5右软键：\\y1返回" },
			new String[]
			{ "\\y9【基本操作】", "\\y62 ：\\y1前跳跃/站立",
					"\\y61/3 ：\\y1左/右跳跃", "\\y64/6 ：\\y1左/右移动",
					"\\y68 ：\\y1下蹲", "\\y65 ：\\y1攻击" }, new String[] {
							"\\y9【技巧操作】", "\\y74 + 4 ：\\y1向左冲刺",
							"\\y76 + 6 ：\\y1向右冲刺",
							"\\y74 + 4 + 5：\\y1向左冲刺攻击",
							"\\y76 + 6 + 5：\\y1向右冲刺攻击",
							"\\y72 + 2 ：\\y1二段跳跃", "\\y72 + 5 ：\\y1跳跃攻击" },
			new String[] { "\\y9【其他操作】",
					"\\y8#键 ：\\y1切换武器", "\\y8*键 ：\\y1切换大招",
					"\\y80 ：\\y1一击必杀", "\\y8左软键 ：\\y1菜单",
					"\\y8右软键 ：\\y1商店" } };
	/**
	 * Two story passages, with embedded newline characters separating their paragraphs.
	 */
	public static final String[] loreTexts =
	{
			"    \\j1“人的生命终将枯竭，只有信仰的力量，可以让你得到永生。\n\\j1生与死的距离其实就一线之遥，能够穿梭其间的，只有无边黑暗的力量……\n\\j1沙漠中流传冥王再度复活，黑暗将吞噬人类世界……”\n\\j2艾玛.霍茨\\j1在\\j9布塔\\j1的指引下，探寻传说中的永恒生命，独自踏上了神奇的冒险旅途，亲自去探索\\j9远古沙漠\\j1的神秘力量。",
			"    \\j5遗迹\\j1内部开始倒塌，黑暗的气息从地下一涌而出，大地不停的晃动着。\\j2艾玛\\j1集中精神，灵活的躲避着飞来的石块，一路冲了出来……\n    \\j1传说被终结了？不，死亡只是新的开始，\\j9布塔\\j1注视着你，拿出你的勇气，准备开启下一个神奇的旅程吧……" };
    /**
     * Pairs of one-based (area, step) values. The first value runs 1 to 5 like areaNames, and the
     * number of pairs with each first value equals the length of that area's row in areaHints; for
     * example, area 3 has two pairs and two hints.
     */
    public static final byte[][] stageIndexPairs =
	{
			{ 1, 1 },
			{ 1, 2 },
			{ 1, 3 },
			{ 2, 1 },
			{ 2, 2 },
			{ 2, 3 },
			{ 3, 1 },
			{ 3, 2 },
			{ 4, 1 },
			{ 5, 1 } };
	public static final String[] areaNames =
	{ "远古荒漠", "遗迹近郊", "圣殿内室", "神之祭坛", "祈愿之厅" };
	public static final String[][] areaHints =
	{
			{ "偶遇惊奇", "冷静探索", "步入神秘", },
			{ "忐忑不安", "抹去阴影", "好奇跃然", },
			{ "惊恐万分", "勇气再现" },
			{ "血腥践踏" },
			{ "异度终结" } };
	/**
	 * The Hud state that shows the story of each world, indexed by worldId (1 to 5): the intro
	 * (18) for world 1 and the ending (20) for world 5. The worlds between have no story screen
	 * and go back to the game (8).
	 */
	public static final byte[] storyStates =
	{ 18, 18, 8, 8, 8, 20 };
	public static final String[] unlockLabels =
	{ "开启全部关卡", "开启玛雅神殿", "开启祭祀圣井", "开启神罚之地" };
	public static final String[] milkPrices =
	{ "2元换2000牛奶", "4元换4500牛奶" };
	public static final String[] bonusNames =
	{ "回复1点体力", "国王的军队将正面敌人全灭", "移动速度加成", "攻击力加成", "防护盾", "持久加攻",
			"圣母甲虫" };
	/**
	 * Parallel to itemDescriptions. Each nonzero cost equals the price written at the end of the
	 * description at the same index; for example, index 9 costs 129 and its text ends with M129,
	 * so a price change must edit both arrays.
	 */
	public static final short[] itemCosts =
	{//  道具花费
			0, 16, 0, 0, 899, 0, 0, 0, 0, 129, 280, 389, 3899, 0, 82, 93, 75 };
	public static final String[] itemDescriptions =	// 道具描述
	{
			"",
			"\\y7名称：\\y1生命药水\n\\y7用途：\\y1恢复生命值1点。\n\\y7价格：\\y5M16",
			"",
			"\\y7名称：\\y1英灵降临\n\\y7用途：\\y1召唤英灵之主，消灭可以看见的所有敌人。",
			"\\y7名称：\\y1混沌战魂\n\\y7用途：\\y1召唤战魂，消灭面前的敌人,但对Boss伤害较低。\n\\y7价格：\\y5M899",
			"\\y7名称：\\y1牛奶兑换\n\\y7用途：\\y1胡夫喜爱的牛奶，可以通过交易换取想要的道具。",
			"",
			"", "",
			"\\y7名称：\\y1神行飞靴\n\\y7用途：\\y1加快主角的移动速度，持续时间20秒。\n\\y7价格：\\y5M129",
			"\\y7名称：\\y1巨像药剂\n\\y7用途：\\y1提升主角一倍的攻击力，持续时间30秒。\n\\y7价格：\\y5M280",
			"\\y7名称：\\y1护盾宝石\n\\y7用途：\\y1释放吸收50点伤害的护盾，吸收满50点伤害才会消失。\n\\y7价格：\\y5M389",
			"\\y7名称：\\y1圣甲虫微记\n\\y7用途：\\y1一张进入冥王领域的证明，必须持有此证明才可进入冥王领域。\n\\y7价格：\\y5M3899",
			"\\y7名称：\\y1强力药水\n\\y7用途：\\y1提升主角一倍的攻击力。",
			"\\y7名称：\\y1斧箱\n\\y7用途：\\y1圣斧+20。\n\\y7价格：\\y5M82",
			"\\y7名称：\\y1刀囊\n\\y7用途：\\y1飞刀+30。\n\\y7价格：\\y5M93",
			"\\y7名称：\\y1一捆矛\n\\y7用途：\\y1长矛+15。\n\\y7价格：\\y5M75" };
	public static void initInfo()
	{
		setupInfoLines();
    }

    public static void setupInfoLines() {
        // Cases 2 to 4 share one list, and 0 or any value not listed falls to the default list.
        switch (mode) {
            case 1:

                break;
            case 2:
            case 3:
            case 4:
                gameInfoLines = new String[]{"\\g2<游戏名称>", "\\g1魔域降临", "\\g1-暗黑奇兵", "\\g2<版本号>", "\\g11.0.0", "",
                        "\\g2<内容提供>", "\\g1示例数码", "\\g1有限公司", "", "\\g2样例传媒代理发行", "\\g2<客服联系人>",
                        "\\g1张三", "\\g2<电话>", "\\g14000000000", "\\g2<email>", "\\g1support@publisher.example",};
                break;
            case 5:
                gameInfoLines = new String[]{"\\g2游戏名称", "\\g1魔域降临", "\\g1-暗黑奇兵", "\\g2版本号", "\\g11.0.0", "",
                        "\\g2开发商", "\\g1示例数码", "\\g1有限公司", "", "\\g2客服电话", "\\g1022-00000000", "",
                        "\\g2更多详情请访问", "\\g1www.studio.example", "", "\\g2精彩手游", "\\g2尽在示例数码"};
                break;
            default:
                gameInfoLines = new String[]{"\\g2游戏名称", "\\g1魔域降临-暗黑奇兵", "\\g2版本号", "\\g11.0.0", "", "\\g2开发商",
                        "\\g1示例数码", "", "\\g2发行商", "\\g1样例网络", "\\g2客服电话", "\\g1022-00000000-000",
                        "\\g2客服邮箱", "\\g1studio43", "\\g1@mail.example"};
                break;
        }
    }

    /**
     * No instances; every member is static.
     */
    private GameText() {}
}
