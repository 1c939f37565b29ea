/*
 * Does arithmetic and comparison on decimal numbers given as strings, parsing them into BigDecimal
 * so that values like 0.1 stay exact. Every method checks both inputs with TextUtils.isEmpty and
 * catches parse failures, returning a fixed fallback instead of throwing: "0.00" or a zero
 * BigDecimal for arithmetic, and false for most comparisons. The scaled variants round to a
 * caller-chosen number of digits with a caller-chosen mode. divideRounded and divideRoundDown both
 * pass their work to divideScaled.
 */
package com.jalrino.talk.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DecimalMath {

	/**
	 * {@link BigDecimal#ZERO }
	 * */
	public static final BigDecimal ZERO = new BigDecimal(0);

	/**
	 * | 基本运算 |
	 * */
	/** 加法 */
	public static BigDecimal add2(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return new BigDecimal("0.00");
		} else {
			try {
				// A string with spaces or letters, such as " 1", passes the emptiness check but
				// throws NumberFormatException here.
				return new BigDecimal(value1).add(new BigDecimal(value2));
			} catch (NumberFormatException e) {
				return new BigDecimal("0.00");
			}
		}
	}

	/** 加法 */
	public static String addStrings(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return "0.00";
		} else {
			try {
				// The sum keeps the larger scale of the two inputs: "1.5" plus "2.25" gives
				// "3.75", and "1.50" plus "2" gives "3.50".
				return new BigDecimal(value1).add(new BigDecimal(value2))
						.toString();
			} catch (NumberFormatException e) {
				return "0.00";
			}
		}
	}

	/** 乘法 */
	public static String multiplyStrings(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return "0.00";
		} else {
			try {
				// The scale of the product is the sum of the input scales, so "1.5" times "0.20"
				// gives "0.300".
				return new BigDecimal(value1).multiply(new BigDecimal(value2))
						.toString();
			} catch (NumberFormatException e) {
				return "0.00";
			}
		}
	}

	/** 乘法 */
	public static BigDecimal multiply2(
			String value1,
			String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return new BigDecimal("0.00");
		} else {
			try {
				return new BigDecimal(value1).multiply(new BigDecimal(value2));
			} catch (NumberFormatException e) {
				return new BigDecimal("0.00");
			}
		}
	}

	/** 减法 */
	public static String subtractStrings(String value1, String value2)
	{
		// Because subtract2 falls back to ZERO, an empty or unparsable input gives "0" here, not
		// "0.00".
		return subtract2(value1, value2).toString();
	}

	/** 减法 */
	public static BigDecimal subtract2(String value1, String value2)
	{
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return ZERO;
		} else {
			try {
				return new BigDecimal(value1).subtract(new BigDecimal(value2));
			} catch (NumberFormatException e) {
				return ZERO;
			}
		}
	}

	/** 除法 */
	public static String divideStrings(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return "0.00";
		} else {
			try {
				// Division without a scale throws ArithmeticException for a zero divisor or a
				// quotient that never terminates. So "1" / "4" gives "0.25", but "1" / "3" falls
				// back to "0.00".
				return new BigDecimal(value1).divide(new BigDecimal(value2))
						.toString();
			} catch (NumberFormatException | ArithmeticException e) {
				return "0.00";
			}
		}
	}

	/**
	 * | 比较功能 |
	 * */
	/** 是否相等 */
	public static boolean isEqual(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return false;
		} else {
			try {
				// compareTo ignores scale, so "1.0" and "1.00" count as equal, even though
				// BigDecimal.equals would treat them as different.
				if (new BigDecimal(value1).compareTo(new BigDecimal(value2)) == 0) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	/** 是否大于 */
	public static boolean isGreaterThan(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return false;
		} else {
			try {
				if (new BigDecimal(value1).compareTo(new BigDecimal(value2)) == 1) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	/** 是否大于等于 */
	public static boolean isGreaterOrEqual(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return false;
		} else {
			try {
				if (new BigDecimal(value1).compareTo(new BigDecimal(value2)) == 1
						|| new BigDecimal(value1).compareTo(new BigDecimal(
								value2)) == 0) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	/** 是否小于 */
	public static boolean isLessThan(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return true;
		} else {
			try {
				if (new BigDecimal(value1).compareTo(new BigDecimal(value2)) == -1) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				return true;
			}
		}
	}

	/** 是否小于等于 */
	public static boolean isLessOrEqual(String value1, String value2) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return false;
		} else {
			try {
				if (new BigDecimal(value1).compareTo(new BigDecimal(value2)) == -1
						|| new BigDecimal(value1).compareTo(new BigDecimal(
								value2)) == 0) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	/**
	 * | 特殊功能 |
	 * */
	/** 乘法保留小数位数 */
	public static String multiplyScaled(
			String value1,
			String value2,
			int digit) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return "0.00";
		} else {
			try {
				return new BigDecimal(value1).multiply(new BigDecimal(value2))
						.setScale(digit, BigDecimal.ROUND_FLOOR).toString();
			} catch (NumberFormatException e) {
				return "0.00";
			}
		}
	}

	/** 减法保留小数位数 */
	public static String subtractScaled(
			String value1,
			String value2,
			int digit,
			int model) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return "0.00";
		} else {
			try {
				return new BigDecimal(value1).subtract(new BigDecimal(value2))
						.setScale(digit, model).toString();
			} catch (NumberFormatException e) {
				return "0.00";
			}
		}
	}

	/** 乘法保留小数位数 */
	public static String multiplyScaledWithMode(
			String value1,
			String value2,
			int digit,
			int model) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return "0.00";
		} else {
			try {
				return new BigDecimal(value1).multiply(new BigDecimal(value2))
						.setScale(digit, model).toString();
			} catch (NumberFormatException e) {
				return "0.00";
			}
		}
	}

	/** 除法保留两位小数 */
	public static String divideRounded(
			String value1,
			String value2,
			RoundingMode roundingMode) {
		// Fixes the scale at 2, so divideRounded("10", "3", RoundingMode.HALF_UP) gives "3.33".
		return divideScaled(value1, value2, roundingMode, 2);
	}

	/** 指定模式的除法运算 */
	public static String divideScaled(
			String value1,
			String value2,
			RoundingMode roundingMode,
			int digit) {
		if (TextUtils.isEmpty(value1) || TextUtils.isEmpty(value2)) {
			return "0.00";
		}
		try {
			BigDecimal bigDecimal1 = new BigDecimal(value1);
			BigDecimal bigDecimal2 = new BigDecimal(value2);
			// Only a positive divisor is used. Zero and negative divisors both give "0.00", and
			// this check also stops divide from throwing on zero.
			if (DecimalMath.isGreaterThan(bigDecimal2.toString(), "0")) {
				return bigDecimal1.divide(bigDecimal2, digit, roundingMode)
						.toString();
			} else {
				return "0.00";
			}
		} catch (NumberFormatException e) {
			return "0.00";
		}
	}

	/**
	 *
	 * | 除法运算 |
	 */
	public static String divideRoundDown(String value1, String value2) {
		// RoundingMode.DOWN truncates toward zero, so "2" / "3" gives "0.66" and "-2" / "3" gives
		// "-0.66".
		return divideRounded(value1, value2, RoundingMode.DOWN);
	}

}
