/**
 * The string tables of the menus and screens.
 */
public final class GameData {
    /** Title menu, by menu id. */
    public static final String[] menuLabels = {
        "Tiếp tục", "Trò chơi mới", "Bảng thành tích", "Âm lượng", "Giúp đỡ", "Giới thiệu", "Thoát",
        "Danh sách xếp hạng"
    };

    /** Per chapter: [ch*2] chapter label, [ch*2+1] chapter title. */
    public static final String[] chapterTitles = {
        "Chương 1", "Ủy Thác", "Chương 2", "Báo thù", "Chương 3", "Giải cứu", "Chương 4", "Ám sát",
        "Chương 5", "Cướp ngọc", "Chương 6", "Phá vây", "Chương 7", "Xông vào", "Chương 8", "Ngăn chặn",
        "Chương 9", "Tìm kiếm", "Chương 10", "Kết thúc"
    };

    /** Per chapter: the introduction. */
    public static final String[] gateIntros = {
        "Phong nhận lời ủy thác của bộ tộc Khoa Lan, lên đường tìm lại Ngọc Thị.",
        "Bộ tộc Khoa Lan bị tàn sát. Phong truy đuổi kẻ thù để báo thù.",
        "Tuyết Nhi bị bắt giữ. Phong phải đến cứu nàng trước khi quá muộn.",
        "Phong lẻn vào doanh trại địch để ám sát kẻ cầm đầu.",
        "Ngọc Thị đang trên đường đến tay Lý Khải. Phong phải cướp lại ngọc.",
        "Quân Tần vây kín bốn phía. Phong phải mở đường thoát ra.",
        "Phong xông vào thành, nơi Ngọc Thị đang được cất giữ.",
        "Lý Khải mang ngọc dâng lên vua Tần. Phong phải ngăn hắn lại.",
        "Ngọc Thị lại biến mất. Phong đi tìm dấu vết của ngọc.",
        "Trận chiến cuối cùng với Triệu Mục sẽ quyết định số phận Ngọc Thị."
    };

    /** Per chapter: the objective. */
    public static final String[] gateGoals = {
        "Đánh bại kẻ địch và đi đến cửa ra.",
        "Tiêu diệt kẻ thù trên đường đi.",
        "Vượt qua các cửa trước khi hết thời gian.",
        "Tìm và hạ gục kẻ cầm đầu.",
        "Cướp lại Ngọc Thị, thoát ra trước khi nước dâng.",
        "Phá vòng vây và đi đến cửa ra.",
        "Xông vào trước khi hết thời gian.",
        "Chặn đường Lý Khải.",
        "Tìm lại Ngọc Thị.",
        "Đánh bại Triệu Mục."
    };

    /** Career totals on the second page of the score table. */
    public static final String[] statNames = {
        "Số quái đã giết", "Số đòn đánh trúng", "Ngọc thạch nhận được", "Số liên kích",
        "Phần thưởng chương", "Vàng đã nhặt"
    };

    /** Result screen rows; the last one gets the rating appended. */
    public static final String[] resultLabels = {
        "Thời gian", "Số quái đã giết", "Tuyệt sát", "Bảo vật", "Vàng", "Đánh giá:"
    };

    /** Upgrade screen rows. */
    public static final String[] attributeNames = {
        "Vũ khí", "Kỹ năng", "Phục hồi năng lượng", "Sinh mạng", "Số lượng lỗ"
    };

    /** Status menu, by option id. */
    public static final String[] optionLabels = {
        "Nhân vật", "Nâng cấp", "Trang bị", "Bản đồ nhỏ", "Tiếp tục", "Cửa hàng"
    };

    /** Pause menu, by option id; id 3 is not offered. */
    public static final String[] pauseMenuLabels = {
        "Cửa hàng", "Tiếp tục", "Âm lượng", "", "Giúp đỡ", "Thoát"
    };

    /**
     * Shop rows by index, six in all; shopDescriptions holds each row's text at the same index, so
     * the two arrays must gain, lose or reorder rows together or a row would show another row's
     * text. Row 0 is the gold exchange, described as starting from 50 gold. Rows 4 and 5 are
     * described as one-time purchases: four times the experience per kill, and skills at half the
     * energy cost with three times the recovery.
     */
    public static final String[] shopItems = {
        "Đổi vàng", "Linh hồn x5", "Bình siêu cấp x5", "Tăng 3 cấp", "Kinh nghiệm x4", "Kỹ năng siêu tốc"
    };

    /** One per shopItems row. */
    public static final String[] shopDescriptions = {
        "Dùng vàng (từ 50 vàng) đổi bình siêu cấp hoặc tăng sinh mạng.",
        "Nhận thêm 5 khối linh hồn để nâng cấp nhân vật.",
        "Nhận 5 bình máu siêu cấp và 5 bình chân khí siêu cấp.",
        "Nhân vật tăng ngay 3 cấp, tối đa cấp 25.",
        "Mua một lần: kinh nghiệm khi hạ địch tăng gấp 4.",
        "Mua một lần: kỹ năng tốn nửa năng lượng, hồi nhanh gấp 3."
    };

    /**
     * Tab labels by tab index: skills, gems, items. The tables below hold entries of the same
     * three kinds: skillNames for skills, gemNames and rareGemNames for gems, and potionNames with
     * itemDescriptions for items.
     */
    public static final String[] tabNames = {"Kỹ năng", "Ngọc thạch", "Vật phẩm"};

    /** Skill names, in skillOrder. */
    public static final String[] skillNames = {"Phi thân", "Huyền băng", "Bụi ẩn", "Địa lôi", "Phát lửa"};

    /** By potion type. */
    public static final String[] potionNames = {
        "Bình máu", "Bình máu siêu cấp", "Bình chân khí", "Bình chân khí siêu cấp"
    };

    /** By gem type; "ngọc thạch" follows them on the gem list. */
    public static final String[] gemNames = {
        "Sinh mệnh ", "Năng lượng ", "Bảo hộ ", "Năng lượng ", "Công kích ", "Huyền bí ", "Hồi phục "
    };

    /** By gem type, top tier. */
    public static final String[] rareGemNames = {
        "Sinh mệnh ngọc thạch cấp 3", "Năng lượng ngọc thạch cấp 3", "Bảo hộ ngọc thạch cấp 3",
        "Năng lượng ngọc thạch cấp 3", "Công kích ngọc thạch cấp 3", "Huyền bí ngọc thạch cấp 3",
        "Hồi phục ngọc thạch cấp 3"
    };

    /** [type * 3 + tier]. */
    public static final String[] gemDescriptions = {
        "Tăng 5% sinh mệnh tối đa", "Tăng 10% sinh mệnh tối đa", "Tăng 20% sinh mệnh tối đa",
        "Tăng 5% năng lượng tối đa", "Tăng 10% năng lượng tối đa", "Tăng 20% năng lượng tối đa",
        "Ngọc thạch bảo hộ cấp 1", "Ngọc thạch bảo hộ cấp 2", "Ngọc thạch bảo hộ cấp 3",
        "Tăng 5% công kích, 10% phòng ngự", "Tăng 10% công kích, 25% phòng ngự",
        "Tăng 20% công kích, 50% phòng ngự",
        "Ngọc thạch công kích cấp 1", "Ngọc thạch công kích cấp 2", "Ngọc thạch công kích cấp 3",
        "Ngọc thạch huyền bí cấp 1", "Ngọc thạch huyền bí cấp 2", "Ngọc thạch huyền bí cấp 3",
        "Định kỳ hồi 10 sinh mệnh và 10 năng lượng", "Ngọc thạch hồi phục cấp 2", "Ngọc thạch hồi phục cấp 3"
    };

    /** [level + row * 3], rows in skillOrder. */
    public static final String[] skillDescriptions = {
        "Phi thân cấp 1: lướt tới, sát thương 80%, tốn 20 năng lượng",
        "Phi thân cấp 2: lướt tới, sát thương 120%, tốn 30 năng lượng",
        "Phi thân cấp 3: lướt tới, sát thương 180%, tốn 40 năng lượng",
        "Huyền băng cấp 1: sát thương 150%, tốn 40 năng lượng",
        "Huyền băng cấp 2: sát thương 200%, tốn 65 năng lượng",
        "Huyền băng cấp 3: sát thương 300%, tốn 90 năng lượng",
        "Bụi ẩn cấp 1: ẩn thân, tốn 40 năng lượng",
        "Bụi ẩn cấp 2: ẩn thân, tốn 60 năng lượng",
        "Bụi ẩn cấp 3: ẩn thân, tốn 80 năng lượng",
        "Địa lôi cấp 1: sát thương 20%, tốn 40 năng lượng",
        "Địa lôi cấp 2: sát thương 35%, tốn 60 năng lượng",
        "Địa lôi cấp 3: sát thương 50%, tốn 80 năng lượng",
        "Phát lửa cấp 1: sát thương 200%, tốn 50 năng lượng",
        "Phát lửa cấp 2: sát thương 280%, tốn 75 năng lượng",
        "Phát lửa cấp 3: sát thương 360%, tốn 100 năng lượng"
    };

    /** By potion type; [4] is the auto-use row. */
    public static final String[] itemDescriptions = {
        "Hồi phục 20% sinh mệnh", "Hồi phục 50% sinh mệnh", "Hồi phục 20% năng lượng",
        "Hồi phục 50% năng lượng", "Tự động dùng bình máu khi sinh mệnh dưới mức này"
    };

    /** Loading screen tips. */
    public static final String[] tips = {
        "Phím 4 và 6 để di chuyển, phím 5 để tấn công.",
        "Phím 2 để nhảy, phím 1 và 3 để nhảy sang trái, sang phải.",
        "Phím 0, 7 và 9 dùng kỹ năng.",
        "Phím * mở bản đồ nhỏ.",
        "Đứng ở điểm lưu và bấm phím 5 để lưu trò chơi.",
        "Dùng linh hồn để nâng cấp nhân vật.",
        "Gắn ngọc thạch vào lỗ để tăng sức mạnh."
    };

    /** Tutorial hints of the first stage. */
    public static final String[] tutorialHints = {
        "Phím 4 và 6: di chuyển sang trái, sang phải.",
        "Phím 2: nhảy lên.",
        "Phím 8: ngồi xuống.",
        "Phím 1 và 3: nhảy sang trái, sang phải.",
        "Phím 5: tấn công. Bấm liên tục để ra đòn liên hoàn.",
        "Hạ kẻ địch để nhận kinh nghiệm và vàng.",
        "Hãy nhặt vàng rơi ra.",
        "Vàng dùng để đổi phần thưởng.",
        "Phím 0: dùng kỹ năng, tốn năng lượng.",
        "Hãy nhặt thêm vàng.",
        "Năng lượng tự hồi phục theo thời gian.",
        "Phím 7 và 9: hai ô kỹ năng còn lại.",
        "Hãy nhặt thêm vàng.",
        "Phím *: xem bản đồ nhỏ.",
        "Phím mềm: mở trình đơn.",
        "Đến điểm lưu và bấm phím 5 để lưu trò chơi."
    };
}
