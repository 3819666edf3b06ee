/*
 * Defines a palette of opaque Compose Color constants as top-level vals, each built from a 32-bit
 * ARGB literal whose leading FF byte sets alpha to full. The C_ names spell out their own hex
 * value, while the C<number>_1 to _4 names gather four related shades under one shared number.
 * Nothing here holds mutable state or depends on call order; the vals are read-only and are
 * initialised together on first access to any of them.
 */
package cn.galvadex.aviewer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Channels read from the literal as alpha FF, red FF, green D7, blue 00: full red and green with
 * no blue. It is the only constant here named for a role rather than for its value or a group
 * number.
 */
val signLight = Color(0xFFFFD700)

/**
 * Paired with the next line: FFB300 keeps red at full with green B3 and blue 00, while 543322 sits
 * much darker, with red 54 above green 33 and blue 22.
 */
val C_FFFFB300 = Color(0xFFFFB300)
val C_FF543322 = Color(0xFF543322)

/**
 * Value-named constants carry their hex in the name, so changing a literal without renaming leaves
 * the name stating a different colour. F5F5F5 and FAFAFA have equal red, green and blue, giving
 * neutral greys; values such as 71726F below differ by a few units per channel.
 */
val C_FFF5F5F5 = Color(0xFFF5F5F5)
val C_FFFAFAFA = Color(0xFFFAFAFA)
val C_FF71726F = Color(0xFF71726F)
val C_FF6E706C = Color(0xFF6E706C)
val C_FF626461 = Color(0xFF626461)
val C_FF565755 = Color(0xFF565755)
val C_FF4B4C4A = Color(0xFF4B4C4A)
val C_FF8C8D8A = Color(0xFF8C8D8A)

/**
 * Opaque black; the greys below step down through F0, EB and E6, each 0x05 lower per channel than
 * the last, then drop to BE before ending at opaque white.
 */
val C_FF000000 = Color(0xFF000000)
val C_FFF0F0F0 = Color(0xFFF0F0F0)
val C_FFEBEBEB = Color(0xFFEBEBEB)
val C_FFE6E6E6 = Color(0xFFE6E6E6)
val C_FFBEBEBE = Color(0xFFBEBEBE)
val C_FFFFFFFF = Color(0xFFFFFFFF)

/**
 * Worked trace of a group: red runs FF, FF, EC, B6, green F7, EE, D4, A0 and blue 99, 6F, 52, 14,
 * so every channel falls or holds as the suffix rises from _1 to _4.
 */
val C13_1 = Color(0xFFFFF799)
val C13_2 = Color(0xFFFFEE6F)
val C13_3 = Color(0xFFECD452)
val C13_4 = Color(0xFFB6A014)

val C15_1 = Color(0xFFD5EBE1)
val C15_2 = Color(0xFFB1D5C8)
val C15_3 = Color(0xFF99BCAC)
val C15_4 = Color(0xFF80A492)

/**
 * Unlike the pale groups above, this one starts dark: _1 at 8B7042 has no channel above 8B, and _4
 * at 422517 has none above 42.
 */
val C17_1 = Color(0xFF8B7042)
val C17_2 = Color(0xFF775039)
val C17_3 = Color(0xFF5F4321)
val C17_4 = Color(0xFF422517)

val C19_1 = Color(0xFFF3A694)
val C19_2 = Color(0xFFEE7959)
val C19_3 = Color(0xFFBA5140)
/**
 * Suffix order does not follow every channel here: red in _4 is C1, above the BA of _3, while
 * green drops from 51 to 2C and blue from 40 to 1F.
 */
val C19_4 = Color(0xFFC12C1F)

val C21_1 = Color(0xFFF9D3E3)
val C21_2 = Color(0xFFECB0C1)
val C21_3 = Color(0xFFDD7694)
val C21_4 = Color(0xFFA76283)

/**
 * _4 at 6B5458 has lower red than _3 at A45F44 but higher blue, 58 against 44, so no single
 * per-channel ordering holds across this group.
 */
val C23_1 = Color(0xFFBEB1AA)
val C23_2 = Color(0xFFB49273)
val C23_3 = Color(0xFFA45F44)
val C23_4 = Color(0xFF6B5458)

val C25_1 = Color(0xFFE5A84B)
val C25_2 = Color(0xFFE18A3B)
val C25_3 = Color(0xFF984F31)
val C25_4 = Color(0xFF7C461E)

val C27_1 = Color(0xFFC0D695)
val C27_2 = Color(0xFFA9BE7B)
val C27_3 = Color(0xFF779649)
val C27_4 = Color(0xFF4F6F46)

val C29_1 = Color(0xFFBA5B49)
val C29_2 = Color(0xFFA64036)
val C29_3 = Color(0xFF9E2A22)
val C29_4 = Color(0xFF7C191E)

val C31_1 = Color(0xFFF6BEC8)
val C31_2 = Color(0xFFF091A0)
val C31_3 = Color(0xFFDC6B82)
val C31_4 = Color(0xFFC35C5D)

val C33_1 = Color(0xFFFEDC5E)
val C33_2 = Color(0xFFFAC03D)
val C33_3 = Color(0xFFDB9B34)
val C33_4 = Color(0xFFC67915)

val C35_1 = Color(0xFF9AA7B1)
val C35_2 = Color(0xFF6B798E)
val C35_3 = Color(0xFF45465E)
val C35_4 = Color(0xFF2C2F3B)

/**
 * All four shades keep each channel at or above B6 (C7C6B6 is the lowest), near-white tones close
 * to C_FFEBEBEB.
 */
val C37_1 = Color(0xFFEBEEE8)
val C37_2 = Color(0xFFEBEDDF)
val C37_3 = Color(0xFFE0E0D0)
val C37_4 = Color(0xFFC7C6B6)

val C39_1 = Color(0xFFD2AF9D)
val C39_2 = Color(0xFFBC836B)
val C39_3 = Color(0xFFB26D5D)
val C39_4 = Color(0xFF9A6655)

val C41_1 = Color(0xFFEA5514)
val C41_2 = Color(0xFFD23918)
val C41_3 = Color(0xFFC8161D)
val C41_4 = Color(0xFFA72126)

val C43_1 = Color(0xFF3271AE)
val C43_2 = Color(0xFF007175)
val C43_3 = Color(0xFF284852)
val C43_4 = Color(0xFF12264F)

val C45_1 = Color(0xFFA6559D)
val C45_2 = Color(0xFF8A1874)
val C45_3 = Color(0xFF6C216D)
val C45_4 = Color(0xFF422256)

val C47_1 = Color(0xFFBEC2B3)
val C47_2 = Color(0xFF9D9D82)
val C47_3 = Color(0xFF919177)
/**
 * Red falls from 10 to 00 across the group and blue from 98 to 60, so the last shade has no red
 * component at all.
 */
val C47_4 = Color(0xFF79836C)

val C49_1 = Color(0xFFD3CCD6)
val C49_2 = Color(0xFF9B8EA9)
val C49_3 = Color(0xFF7E527F)
val C49_4 = Color(0xFF663D74)

val C51_1 = Color(0xFFCB5C83)
val C51_2 = Color(0xFFB83570)
val C51_3 = Color(0xFFA73766)
val C51_4 = Color(0xFF903754)

val C53_1 = Color(0xFFDCC7E1)
val C53_2 = Color(0xFFBBA1CB)
val C53_3 = Color(0xFFA67EB7)
val C53_4 = Color(0xFF7D5284)

val C55_1 = Color(0xFFA8BF8F)
val C55_2 = Color(0xFF68945C)
val C55_3 = Color(0xFF4C8045)
val C55_4 = Color(0xFF446A37)

val C57_1 = Color(0xFFAED0EE)
val C57_2 = Color(0xFF6E9BC5)
val C57_3 = Color(0xFF354E6B)
val C57_4 = Color(0xFF13393E)

val C59_1 = Color(0xFFBD8253)
val C59_2 = Color(0xFF945635)
val C59_3 = Color(0xFF804C2E)
val C59_4 = Color(0xFF5B3222)

/**
 * Group numbers jump from 59 to 77 here, and later from 123 to 141 and from 187 to 205; elsewhere
 * they rise by two. Green is the highest channel in every shade, D9 down to A7, while blue dips
 * from 4E to 19 and then rises to 29 in _4.
 */
val C77_1 = Color(0xFFC3D94E)
val C77_2 = Color(0xFFB7D332)
val C77_3 = Color(0xFF9EBC19)
val C77_4 = Color(0xFF84A729)

val C79_1 = Color(0xFFDFCEB4)
val C79_2 = Color(0xFFBFA782)
val C79_3 = Color(0xFFB49B7F)
val C79_4 = Color(0xFF94784F)

val C81_1 = Color(0xFFBEC2BC)
val C81_2 = Color(0xFFA8A19C)
val C81_3 = Color(0xFF92897B)
val C81_4 = Color(0xFF70695D)

val C83_1 = Color(0xFFF29A76)
val C83_2 = Color(0xFFED6D3D)
val C83_3 = Color(0xFFE94829)
/**
 * E60012 has the lowest green and blue of its group, 00 and 12 against red E6.
 */
val C83_4 = Color(0xFFE60012)

val C85_1 = Color(0xFFE2A2AC)
val C85_2 = Color(0xFFDD6B7B)
val C85_3 = Color(0xFFC25160)
val C85_4 = Color(0xFFB81A35)

val C87_1 = Color(0xFF6A8D52)
val C87_2 = Color(0xFF5D8351)
val C87_3 = Color(0xFF4F794A)
val C87_4 = Color(0xFF2A6E3F)

val C89_1 = Color(0xFFD4C9AA)
val C89_2 = Color(0xFFB4A379)
val C89_3 = Color(0xFF9E8358)
val C89_4 = Color(0xFF81663B)

val C91_1 = Color(0xFFF2C867)
val C91_2 = Color(0xFFD3A237)
val C91_3 = Color(0xFFD08635)
val C91_4 = Color(0xFF9F6027)

val C93_1 = Color(0xFFD5D1AE)
val C93_2 = Color(0xFFBFC096)
val C93_3 = Color(0xFFA9A886)
val C93_4 = Color(0xFF92905D)

val C95_1 = Color(0xFFB3B59C)
val C95_2 = Color(0xFFA8B092)
val C95_3 = Color(0xFFA9A773)
val C95_4 = Color(0xFF868C4E)

val C97_1 = Color(0xFFDDBB99)
val C97_2 = Color(0xFFD2A36C)
val C97_3 = Color(0xFFBE9457)
val C97_4 = Color(0xFFB4884D)

/**
 * All four shades keep blue above red, from 64 over 53 in _1 to 32 over 1E in _4.
 */
val C99_1 = Color(0xFF535164)
val C99_2 = Color(0xFF454659)
val C99_3 = Color(0xFF343041)
val C99_4 = Color(0xFF1E2732)

val C101_1 = Color(0xFFCB523E)
val C101_2 = Color(0xFFB13B2E)
val C101_3 = Color(0xFF95302E)
val C101_4 = Color(0xFF822327)

val C103_1 = Color(0xFFB2B6B6)
val C103_2 = Color(0xFFA7AAA1)
val C103_3 = Color(0xFF7A7B78)
val C103_4 = Color(0xFF686A67)

val C105_1 = Color(0xFFF0C2A2)
val C105_2 = Color(0xFFDB9C5E)
val C105_3 = Color(0xFFD9883D)
val C105_4 = Color(0xFFCC5D20)

/**
 * _1 at F5F3F2 is within a few units per channel of C_FFF5F5F5, and each later shade lowers red by
 * exactly 0x0B: F5, EA, DF, D4.
 */
val C107_1 = Color(0xFFF5F3F2)
val C107_2 = Color(0xFFEAE5E3)
val C107_3 = Color(0xFFDFE0D9)
val C107_4 = Color(0xFFD4D3CA)

val C109_1 = Color(0xFFF5B087)
val C109_2 = Color(0xFFF18F60)
val C109_3 = Color(0xFFEF845D)
val C109_4 = Color(0xFFED6D46)

val C111_1 = Color(0xFFE0DFC6)
val C111_2 = Color(0xFFBFB99C)
val C111_3 = Color(0xFFA99F70)
val C111_4 = Color(0xFF877D52)

val C113_1 = Color(0xFF954024)
val C113_2 = Color(0xFF873424)
val C113_3 = Color(0xFF662B1F)
val C113_4 = Color(0xFF4C1E1A)

val C115_1 = Color(0xFF106898)
val C115_2 = Color(0xFF12507B)
val C115_3 = Color(0xFF06436F)
val C115_4 = Color(0xFF003460)

val C117_1 = Color(0xFFE3ADB9)
val C117_2 = Color(0xFFCF929E)
val C117_3 = Color(0xFFB27777)
val C117_4 = Color(0xFFA35F65)

val C119_1 = Color(0xFFEDF1BB)
val C119_2 = Color(0xFFE3EB98)
val C119_3 = Color(0xFFD8DE8A)
val C119_4 = Color(0xFFCDD171)

val C121_1 = Color(0xFFD4BF89)
val C121_2 = Color(0xFFBFA670)
val C121_3 = Color(0xFFAA8E59)
val C121_4 = Color(0xFF896D47)

val C123_1 = Color(0xFFBED2BB)
val C123_2 = Color(0xFF9BB496)
val C123_3 = Color(0xFF81A380)
val C123_4 = Color(0xFF698E6A)

val C141_1 = Color(0xFF88ABDA)
val C141_2 = Color(0xFF6F94CD)
val C141_3 = Color(0xFF5976BA)
val C141_4 = Color(0xFF2E59A7)

val C143_1 = Color(0xFF98B6C2)
val C143_2 = Color(0xFF7F9FAF)
val C143_3 = Color(0xFF66889E)
val C143_4 = Color(0xFF547689)

/**
 * _1 has equal channels at EF, a neutral grey, while _2 to _4 keep red above blue, for example D8
 * against C5 in _2.
 */
val C145_1 = Color(0xFFEFEFEF)
val C145_2 = Color(0xFFD8D1C5)
val C145_3 = Color(0xFFC6BEB1)
val C145_4 = Color(0xFFAC9F8A)

val C147_1 = Color(0xFFC0D09D)
val C147_2 = Color(0xFF938F4C)
val C147_3 = Color(0xFF7F754C)
val C147_4 = Color(0xFF595333)

val C149_1 = Color(0xFFF0CFE3)
val C149_2 = Color(0xFFE4B8D5)
val C149_3 = Color(0xFFCE93BF)
val C149_4 = Color(0xFFBA79B1)

val C151_1 = Color(0xFFC9CFC1)
val C151_2 = Color(0xFFA8B78C)
val C151_3 = Color(0xFF90A07D)
val C151_4 = Color(0xFF6C8650)

val C153_1 = Color(0xFFA2D2E2)
val C153_2 = Color(0xFF87C0CA)
val C153_3 = Color(0xFF5AA4AE)
val C153_4 = Color(0xFF108B96)

val C155_1 = Color(0xFFEAD89A)
val C155_2 = Color(0xFFD5B45C)
val C155_3 = Color(0xFFBF9C46)
val C155_4 = Color(0xFFAA8534)

/**
 * Red falls by about 0x0B per step, F5 to D5, while blue falls faster, E9 through D1 and B8 to A0.
 */
val C157_1 = Color(0xFFF5F2E9)
val C157_2 = Color(0xFFEAE4D1)
val C157_3 = Color(0xFFDFD6B8)
val C157_4 = Color(0xFFD5C8A0)

val C159_1 = Color(0xFF86908A)
val C159_2 = Color(0xFF6B7D73)
val C159_3 = Color(0xFF555F4D)
val C159_4 = Color(0xFF45493D)

val C161_1 = Color(0xFFD3CBC5)
val C161_2 = Color(0xFFC8B5B3)
val C161_3 = Color(0xFF928187)
val C161_4 = Color(0xFF594C57)

val C163_1 = Color(0xFFC4B798)
val C163_2 = Color(0xFFA58A5F)
val C163_3 = Color(0xFF7C623F)
val C163_4 = Color(0xFF644D31)

val C165_1 = Color(0xFFD5E3D4)
val C165_2 = Color(0xFFCAD7C5)
val C165_3 = Color(0xFFBECAB7)
val C165_4 = Color(0xFFB3BDA9)

val C167_1 = Color(0xFFC0AD5E)
val C167_2 = Color(0xFFAA9649)
val C167_3 = Color(0xFF8F3D2C)
val C167_4 = Color(0xFF683632)

val C169_1 = Color(0xFF4994C4)
val C169_2 = Color(0xFF4182A4)
val C169_3 = Color(0xFF32788A)
val C169_4 = Color(0xFF006D87)

val C171_1 = Color(0xFFEAEEF1)
val C171_2 = Color(0xFFD4DDE1)
val C171_3 = Color(0xFFBDCBD2)
val C171_4 = Color(0xFFB2BFC3)

val C173_1 = Color(0xFFA6BAB1)
val C173_2 = Color(0xFF819D8E)
val C173_3 = Color(0xFF778A77)
val C173_4 = Color(0xFF5F766A)

val C175_1 = Color(0xFFDDB078)
val C175_2 = Color(0xFFDA9233)
val C175_3 = Color(0xFFBC6E37)
val C175_4 = Color(0xFF9F5221)

/**
 * Steps are uneven here: _1 at 8BA3C7 is far lighter than _2 at 003D74, whose red is 00, while _3
 * and _4 differ by only a few units, with red even rising from 19 to 1A.
 */
val C177_1 = Color(0xFF8BA3C7)
val C177_2 = Color(0xFF003D74)
val C177_3 = Color(0xFF19325F)
val C177_4 = Color(0xFF1A2847)

val C179_1 = Color(0xFFECD9C7)
val C179_2 = Color(0xFFE1C199)
val C179_3 = Color(0xFFC6A268)
val C179_4 = Color(0xFFB3934B)

/**
 * Red falls steadily, D1, AB, 8F, 63, while green holds at 1D for _2 and _3 before dropping to 12.
 */
val C181_1 = Color(0xFFD12920)
val C181_2 = Color(0xFFAB1D22)
val C181_3 = Color(0xFF8F1D22)
val C181_4 = Color(0xFF631216)

val C183_1 = Color(0xFFBDB2B2)
val C183_2 = Color(0xFF91828F)
val C183_3 = Color(0xFF6A5B6D)
val C183_4 = Color(0xFF5C4F55)

val C185_1 = Color(0xFFF8C6B5)
val C185_2 = Color(0xFFDA9E8C)
val C185_3 = Color(0xFFD77F66)
val C185_4 = Color(0xFFB15A43)

val C187_1 = Color(0xFFDFD7C2)
val C187_2 = Color(0xFFD4C1A6)
val C187_3 = Color(0xFFBEA78B)
val C187_4 = Color(0xFF99806C)

val C205_1 = Color(0xFFFFFBC7)
val C205_2 = Color(0xFFF7EEAD)
val C205_3 = Color(0xFFECE093)
val C205_4 = Color(0xFFD6C560)

val C207_1 = Color(0xFF88BFB8)
val C207_2 = Color(0xFF5DA39D)
val C207_3 = Color(0xFF3D8E86)
val C207_4 = Color(0xFF206864)

val C209_1 = Color(0xFF9E8C6B)
val C209_2 = Color(0xFF887657)
val C209_3 = Color(0xFF6D5C3D)
val C209_4 = Color(0xFF5A4C3B)

val C211_1 = Color(0xFFA88787)
val C211_2 = Color(0xFF9E696D)
val C211_3 = Color(0xFF81474C)
val C211_4 = Color(0xFF662B2F)

val C213_1 = Color(0xFFDE82A7)
val C213_2 = Color(0xFFCC73A0)
val C213_3 = Color(0xFFB95A89)
val C213_4 = Color(0xFFB0436F)

val C215_1 = Color(0xFFE67762)
val C215_2 = Color(0xFFDD6B4F)
val C215_3 = Color(0xFFD24735)
val C215_4 = Color(0xFFB93A26)

val C217_1 = Color(0xFFD4E5EF)
val C217_2 = Color(0xFFBCD4E7)
val C217_3 = Color(0xFFA3BBDB)
val C217_4 = Color(0xFF8AABCC)

val C219_1 = Color(0xFF9E8368)
val C219_2 = Color(0xFF906C4A)
val C219_3 = Color(0xFF7C5B3E)
val C219_4 = Color(0xFF72453A)

val C221_1 = Color(0xFFEFC4CE)
val C221_2 = Color(0xFFCE8892)
val C221_3 = Color(0xFFC35C6A)
val C221_4 = Color(0xFFB04552)

val C223_1 = Color(0xFFEEEAD9)
val C223_2 = Color(0xFFBFC1A9)
val C223_3 = Color(0xFFA9A082)
val C223_4 = Color(0xFF756C4B)

val C225_1 = Color(0xFF788A6F)
val C225_2 = Color(0xFF5D7259)
val C225_3 = Color(0xFF4E6548)
val C225_4 = Color(0xFF3F503B)

val C227_1 = Color(0xFFA4ABD6)
val C227_2 = Color(0xFF757CBB)
val C227_3 = Color(0xFF615EA8)
val C227_4 = Color(0xFF4A4B9D)

val C229_1 = Color(0xFFE7CAD3)
val C229_2 = Color(0xFFD9A0B3)
val C229_3 = Color(0xFFBB7A8C)
val C229_4 = Color(0xFF9E4E56)

val C231_1 = Color(0xFFDAA9A9)
val C231_2 = Color(0xFFCD7372)
val C231_3 = Color(0xFFA85858)
val C231_4 = Color(0xFF7C4449)

val C233_1 = Color(0xFFEBE1A9)
val C233_2 = Color(0xFFE1D279)
val C233_3 = Color(0xFFD6BC46)
val C233_4 = Color(0xFFBE8A2F)

val C235_1 = Color(0xFF796860)
val C235_2 = Color(0xFF585248)
val C235_3 = Color(0xFF46433B)
val C235_4 = Color(0xFF31322C)

val C237_1 = Color(0xFFF6F9E4)
val C237_2 = Color(0xFFECEBC2)
val C237_3 = Color(0xFFE1D384)
val C237_4 = Color(0xFFCAB272)

val C239_1 = Color(0xFFBD9683)
val C239_2 = Color(0xFF955A42)
val C239_3 = Color(0xFF81492C)
val C239_4 = Color(0xFF68361A)

/**
 * _4 at 151D29 keeps every channel at or below 29, next to _1 at 7D929F, whose green is the
 * highest channel.
 */
val C241_1 = Color(0xFF7D929F)
val C241_2 = Color(0xFF576470)
val C241_3 = Color(0xFF3C4654)
val C241_4 = Color(0xFF151D29)

val C243_1 = Color(0xFFA4C9CC)
val C243_2 = Color(0xFF6CA8AF)
val C243_3 = Color(0xFF509296)
val C243_4 = Color(0xFF226B68)

val C245_1 = Color(0xFF995D7F)
val C245_2 = Color(0xFF814662)
val C245_3 = Color(0xFF602641)
val C245_4 = Color(0xFF420B2F)

val C247_1 = Color(0xFFEBE3C7)
val C247_2 = Color(0xFFCAC5A0)
val C247_3 = Color(0xFF92896B)
val C247_4 = Color(0xFF665F4D)

val C249_1 = Color(0xFFDDC5B8)
val C249_2 = Color(0xFFBEA89D)
val C249_3 = Color(0xFF8F6D5F)
val C249_4 = Color(0xFF694B3C)

/**
 * Red rises from 9C in _2 to 9D in _3 while green falls from 8D to 85 and blue from 9B to 8F, so
 * these neighbours differ mostly in green and blue.
 */
val C251_1 = Color(0xFFC8B6BB)
val C251_2 = Color(0xFF9C8D9B)
val C251_3 = Color(0xFF9D858F)
/**
 * Last entry of the palette: 76555D is the lowest value in each channel within its group.
 */
val C251_4 = Color(0xFF76555D)
