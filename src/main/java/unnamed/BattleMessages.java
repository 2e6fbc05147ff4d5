/*
 * Builds the ordered text lines that report one battle round, each line a string of plain text and
 * "$"-prefixed tags whose tagged spans end at a "y" marker. The first constructor takes ready-made
 * lines. The second reads the acting side and action kind plus one stat row per side, and walks
 * fixed phases in order: action line, broken defense, defense and shield changes, life and
 * spirit-life changes, fainting, energy, sync rate and status effects. One shared StringBuffer is
 * filled for each entry and cleared after it, a backward pass drops empty entries, and the rest
 * are copied into messages2.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

final class BattleMessages extends BattleEngine
{
	/**
	 * Final log lines in display order, either passed in or built by the second constructor.
	 */
	String[] messages2;
	private String[] names;
	/**
	 * One stat row per side, read as row i against its opponent i ^ 1 (row 0 pairs with row 1);
	 * the columns read include 6 and 7 for defense and shield, 8 for a broken defense, 12 and 13
	 * for life and spirit life, and 20 and 21 for fainting.
	 */
	private int[][] stats2;
	boolean ready;
	/**
	 * Scratch buffer shared by every entry: each branch appends, adds buffer.toString() to the
	 * list, then clears it, so no text carries into the next entry.
	 */
	private StringBuffer buffer = new StringBuffer();
	int actor;


	public BattleMessages(String str[])
	{
		messages2 = str;
		ready = true;
	}

	/**
	 * action[0] is the acting side and action[1] the kind: 1 names the target as self, 2 is a
	 * summon, 3 allows sync-rate lines and 4 credits names[0] as attacker; names holds the sides
	 * in 0 and 1, the skill (or summoned thing) in 2 or 1, and the two spirit names last.
	 */
	public BattleMessages(String n[], int action[], int s[][])
	{
		actor = action[0];
		Vector vm = new Vector();
		ready = true;
		names = n;
		stats2 = s;
		String mesg = null;
		String skill = "使用";
		if (action[1] == 2)
		{
			skill = "召唤了";
			mesg = new StringBuffer().append("$037F4C").append(names[0]).append("开始召唤\n").toString();
			vm.addElement(mesg);
		}
		// Only the last value given to mesg survives the loop; for a summon every row writes the
		// same line.
		for (int i = 0; i < stats2.length; i++)
		{
			/* 攻击状态 */
			if ((action[1] != 2) && (action[0] == i))
			{
				String others = names[i ^ 1];
				String attacker = names[i];
				if (action[1] == 1)
				{
					others = "自己";
				}
				if (action[1] == 4)
				{
					attacker = names[0];
				}
				mesg = new StringBuffer().append("$037F4C").append(attacker).append("y对$037F4C").append(others).append("y").append(skill).append("$ff0000").append(names[2]).append("y").toString();
			}
			if (action[1] == 2)
			{
				mesg = new StringBuffer().append("$037F4C").append(names[0]).append("y").append(skill).append("$06A558").append(names[1]).append("y").toString();
			}
		}
		vm.addElement(mesg);
		buffer.append(new StringBuffer().append(mesg).append("\n").toString());
		buffer.delete(0, buffer.length());
		/* 突破防御 */
		for (int i = 0; i < stats2.length; i++)
		{
			// Fires for side i when its opponent's column 8 is nonzero, choosing one of three
			// phrasings at random.
			if (stats2[i ^ 1][8] != 0)
			{
				String msg[] =
				{
					new StringBuffer().append("我靠,").append("$037F4C").append(names[i]).append("y这招太帅了,破了$037F4C").append(names[i ^ 1]).append("y的防御啦!").toString(),
					new StringBuffer().append("$037F4C").append(names[i ^ 1]).append("y的防御体系崩坏了~").toString(), new StringBuffer().append("$037F4C").append(names[i ^ 1]).append("y露出了一个破绽!").toString()
				};
				buffer.append(msg[TextLayout.randomRange(0, msg.length - 1)]);
				vm.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			}
		}
		for (int i = 0; i < stats2.length; i++)
		{
			/* 防御与护盾的变化 */
			if ((stats2[i ^ 1][8] == 0) && ((stats2[i][6] != 0) || (stats2[i][7] != 0)))
			{
				if (stats2[i][6] != 0)
				{
					String de = formatEffect(names[i], "的防御", stats2[i][6]);
					buffer.append(new StringBuffer().append(de).append("\n").toString());
				}
				if (stats2[i][7] != 0)
				{
					String hu = formatEffect(names[i], "的护盾", stats2[i][7]);
					buffer.append(hu);
				}
				vm.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			}
			// With no life or spirit-life change and column 16 zero, the opponent is reported
			// unhurt; the spirit part is skipped when that spirit's name equals the opponent's
			// name or the opponent's column 21 is 2.
			if ((stats2[i][12] == 0) && (stats2[i][13] == 0))
			{
				buffer.delete(0, buffer.length());
				if (stats2[i][16] == 0)
				{
					/** 对手没有受伤 */
					if (stats2[i ^ 1][12] == 0)
					{
						String fail = new StringBuffer().append("$037F4C").append(names[i ^ 1]).append("y没有受伤.").toString();
						buffer.append(fail);
					}
					if ((stats2[i ^ 1][13] == 0) && (stats2[i ^ 1][21] != 2) && (!names[(i ^ 1) == 0 ? names.length - 2 : names.length - 1].equals(names[i ^ 1])))
					{
						String spiritf = new StringBuffer().append("\n$037F4C").append(names[i ^ 1]).append("y的精灵$ff0000").append(names[(i ^ 1) == 0 ? names.length - 2 : names.length - 1]).append("y没有受伤.").toString();
						buffer.append(spiritf);
					}
					vm.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
				}
			}
			else
			/**
			 * 主角与精灵的攻击
			 */
			{
				String attacker = names[i];
				// When column 16 is 4 the change is credited to names[i + 1] instead of the side's
				// own name.
				if (stats2[i][16] == 4)
				{
					attacker = names[i + 1];
				}
				if ((stats2[i][12] != 0) || ((stats2[i][13] != 0) && (stats2[i][21] == 2)))
				{
					// Example: column 16 is 4, column 15 is 3 and column 21 is 2, so the life line
					// is replaced by a "nothing happened" line.
					if ((stats2[i][16] == 4) && ((stats2[i][15] == 0) || ((stats2[i][15] > 0) && (stats2[i][21] != 2))) || (stats2[i][16] != 4))
					{
						String hp = formatEffect(attacker, "的生命", stats2[i][12]);
						buffer.append(new StringBuffer().append(hp).append("\n").toString());
					}
					else if ((stats2[i][16] == 4) && (stats2[i][15] > 0) && (stats2[i][21] == 2))
					{
						buffer.append(new StringBuffer().append("什么效果也没有~").append("\n").toString());
					}
				}
				if ((stats2[i][13] != 0) && (stats2[i][21] != 2) && (!names[(i ^ 1) == 0 ? names.length - 2 : names.length - 1].equals(names[i ^ 1])))
				{
					String jingling = formatEffect(attacker, new StringBuffer().append("的精灵$ff0000").append(names[i == 0 ? names.length - 2 : names.length - 1]).append("y生命").toString(), stats2[i][13]);
					buffer.append(jingling);
				}
				vm.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			}
			boolean death = false;
			// Column 20 equal to 1 marks the side as fainted, which skips its energy, sync-rate
			// and status lines below.
			if ((stats2[i][20] == 1) || (stats2[i][21] == 1))
			{
				if (stats2[i][21] == 1)
				{
					String spiritdead = new StringBuffer().append("$ff0000").append(names[i]).append("y的精灵$ff0000").append(names[i == 0 ? names.length - 2 : names.length - 1]).append("y气绝了").toString();
					buffer.append(new StringBuffer().append(spiritdead).append("\n").toString());
				}
				if (stats2[i][20] == 1)
				{
					death = true;
					String xx = new StringBuffer().append("$ff0000").append(names[i]).append("y气绝了").toString();
					buffer.append(xx);
				}
				vm.addElement(buffer.toString());
				buffer.delete(0, buffer.length());
			}
			if (!death)
			{
				// Energy changes are reported only for action kind 4; a credited name of "自己"
				// (self) in mode 4 yields a no-effect line instead, when column 12 is zero.
				if ((stats2[i][14] != 0) && (action[1] == 4) && (stats2[i][14] != 0))
				{
					String pow = names[i];
					if (stats2[i][16] == 4)
					{
						pow = names[i + 1];
					}
					if (!pow.equals("自己"))
					{
						String impactpow = formatEffect(pow, "的气力", stats2[i][14]);
						buffer.append(impactpow);
						vm.addElement(buffer.toString());
						buffer.delete(0, buffer.length());
					}
					else if ((stats2[i][16] == 4) && (stats2[i][14] != 0) && (stats2[i][12] == 0))
					{
						buffer.append("没有什么效果");
						vm.addElement(buffer.toString());
						buffer.delete(0, buffer.length());
					}
				}
				if ((stats2[i][9] != 0) && (action[1] == 3))
				{
					// Sync-rate lines are built for every row except row 1; the sign picks the
					// rise or fall wording, shown with the absolute count.
					if (i != 1)
					{
						int count = stats2[i][9];
						String syncRate = "的同调率";
						String[][] w =
						{
							{
								"上升了", "下降了"
							}
						};
						String message = new StringBuffer().append("$FF1D45").append(names[i]).append("y").append(syncRate).append(w[0][1]).append("$037F4C").append(Math.abs(count)).append("y").toString();
						if (count > 0)
						{
							message = new StringBuffer().append("$FF1D45").append(names[i]).append("y").append(syncRate).append(w[0][0]).append("$ff0000").append(count).append("y").toString();
						}
						buffer.append(message);
						vm.addElement(buffer.toString());
						buffer.delete(0, buffer.length());
					}
				}
				/* 异常状态 */
				if (stats2[i][10] != 0)
				{
					String spiritPart = "";
					// For status code 7 the affected party is written as the side's spirit, unless
					// that spirit is excluded by the same name and column 21 checks as above; in
					// mode 4 names[1] is used as the spirit.
					if (Math.abs(stats2[i][10]) == 7)
					{
						if ((stats2[i][21] != 2) && (!names[(i ^ 1) == 0 ? names.length - 2 : names.length - 1].equals(names[i ^ 1])))
						{
							spiritPart = new StringBuffer().append("y的精灵$FF1D45").append(stats2[i][16] == 4 ? names[1] : names[i == 0 ? names.length - 2 : names.length - 1]).toString();
						}
					}
					// A positive code means the status took hold; otherwise column 1 picks the
					// wording: 0 immune, -100 cleared, anything else resisted.
					if (stats2[i][10] > 0)
					{
						buffer.append(new StringBuffer().append("$FF1D45").append(names[i]).append(spiritPart).append("y中了").toString());
					}
					else if (stats2[i][1] == 0)
					{
						buffer.append(new StringBuffer().append("$FF1D45").append(names[i]).append(spiritPart).append("y$006600免疫y").toString());
					}
					else if (stats2[i][1] == -100)
					{
						buffer.append(new StringBuffer().append("$FF1D45").append(names[i]).append(spiritPart).append("y$006600解除了y").toString());
					}
					else
					{
						buffer.append(new StringBuffer().append("$FF1D45").append(names[i]).append(spiritPart).append("y$006600抵抗了").toString());
					}
					// The absolute code picks the description, so +3 and -3 describe the same
					// status; codes outside 1 to 14 get a generic "nothing happened" text.
					switch (Math.abs(stats2[i][10]))
					{
						case 1:
							buffer.append("$E72750燃烧y,每回合受到10点火焰属性伤害直到死亡.");
							break;
						case 2:
							buffer.append("$434436冰冻y,失去防御力,但护盾有效.");
							break;
						case 3:
							buffer.append("$005fff雷击y,每回合失去10点真气.");
							break;
						case 4:
							buffer.append("$74aeeb水祸y,下回合无法使用选择普通与穿刺攻击.");
							break;
						case 5:
							buffer.append("$bd7c00光照y,所有行动效果降低到20%.");
							break;
						case 6:
							buffer.append("$3800b4黑暗y,除物品外其它指令不能选择且每回合减少5生命.");
							break;
						case 7:
							buffer.append("$ff0000封印y,无法战斗了.");
							break;
						case 8:
							buffer.append("$E72750爆燃y,每回合受到20点火焰属性伤害直到死亡.");
							break;
						case 9:
							buffer.append("$74aeeb冰封y,失去防御力和护盾.");
							break;
						case 10:
							buffer.append("$005fff雷极y,每回合失去20点真气.");
							break;
						case 11:
							buffer.append("$74aeeb洪水y,下回合所有攻击无法选择.");
							break;
						case 12:
							buffer.append("$bd7c00失明y,只可以使用防御,物品,逃跑指令.");
							break;
						case 13:
							buffer.append("$3800b4深渊y,无法作出行动且每回合减少25生命.");
							break;
						case 14:
							buffer.append("$3800b4所有的异常y.");
							break;
						default:
							buffer.append("什么都没有发生~");
							break;
					}
					vm.addElement(buffer.toString());
					buffer.delete(0, buffer.length());
				}
			}// death
		}
		/* 去掉空消息 */
		for (int idx = vm.size() - 1; idx >= 0; idx--)
		{
			String str = (String) vm.elementAt(idx);
			if (str.equals("") || (str.charAt(0) == '\n'))
			{
				vm.removeElementAt(idx);
			}
		}
		int i = 0;
		// Copies the remaining entries into the array, keeping their order.
		messages2 = new String[vm.size()];
		Enumeration e2 = vm.elements();
		while (e2.hasMoreElements())
		{
			messages2[i] = (String) e2.nextElement();
			i++;
		}
	}

	/**
	 * Positive values read as a recovery of that value; zero and negatives read as damage of the
	 * absolute value. Example: -15 gives subject, part, "受到", 15, "的伤害", while 20 gives subject,
	 * part, "恢复了", 20.
	 */
	private static String formatEffect(String subject, String part, int value)
	{
		String[][] table =
		{
			{
				"上升了", "下降了"
			},
			{
				"恢复了", "受到"
			}
		};
		String msg = new StringBuffer().append("$FF1D45").append(subject).append("y").append(part).append(table[1][1]).append("$ff0000").append(Math.abs(value)).append("y的伤害").toString();
		if (value > 0)
			msg = new StringBuffer().append("$FF1D45").append(subject).append("y").append(part).append(table[1][0]).append("$037F4C").append(value).append("y").toString();
		return msg;
	}
}
