package cn.galvadex.aviewer;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int exampleColor = 2130968595;
        public static int exampleDimension = 2130968596;
        public static int exampleDrawable = 2130968597;
        public static int exampleString = 2130968598;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034114;
        public static int gray_400 = 2131034124;
        public static int gray_600 = 2131034125;
        public static int ic_launcher_background = 2131034126;
        public static int light_blue_400 = 2131034127;
        public static int light_blue_600 = 2131034128;
        public static int splash_background = 2131034131;
        public static int white = 2131034134;

        private color() {
        }
    }

    public static final class drawable {
        public static int add = 2131165191;
        public static int add20 = 2131165192;
        public static int arrow12 = 2131165440;
        public static int arrow14 = 2131165193;
        public static int aviewer_cn_c_p = 2131165194;
        public static int aviewer_cn_c_s = 2131165195;
        public static int bike20 = 2131165196;
        public static int bike48 = 2131165197;
        public static int bin = 2131165441;
        public static int bold1 = 2131165198;
        public static int bus20 = 2131165199;
        public static int bus48 = 2131165200;
        public static int calendar12 = 2131165201;
        public static int check = 2131165202;
        public static int climb26 = 2131165203;
        public static int clock = 2131165204;
        public static int close14 = 2131165205;
        public static int create20 = 2131165208;
        public static int creater = 2131165209;
        public static int dash = 2131165210;
        public static int dashboard1 = 2131165211;
        public static int dashboard2 = 2131165212;
        public static int dashboard4 = 2131165213;
        public static int dashboard5 = 2131165214;
        public static int dashboard7 = 2131165215;
        public static int dashboard8 = 2131165216;
        public static int dashboard9 = 2131165217;
        public static int datadark0 = 2131165218;
        public static int default_thum = 2131165219;
        public static int delete20 = 2131165220;
        public static int delete4 = 2131165442;
        public static int distance100 = 2131165221;
        public static int distance20 = 2131165222;
        public static int edit10 = 2131165223;
        public static int exclude = 2131165224;
        public static int export = 2131165306;
        public static int file = 2131165307;
        public static int flag_circle = 2131165443;
        public static int flower = 2131165308;
        public static int folder = 2131165309;
        public static int full = 2131165310;
        public static int go = 2131165311;
        public static int help = 2131165312;
        public static int hide = 2131165313;
        public static int hiking20 = 2131165314;
        public static int hiking48 = 2131165315;
        public static int hold20 = 2131165316;
        public static int hot = 2131165317;
        public static int ic_launcher_background = 2131165324;
        public static int ic_launcher_foreground = 2131165325;
        public static int image26 = 2131165327;
        public static int imageadd = 2131165328;
        public static int import20 = 2131165329;
        public static int info = 2131165330;
        public static int italic1 = 2131165331;
        public static int jeep20 = 2131165332;
        public static int jeep48 = 2131165333;
        public static int journey20 = 2131165334;
        public static int list26 = 2131165335;
        public static int locationdark = 2131165336;
        public static int locationpermission = 2131165337;
        public static int locationservice = 2131165338;
        public static int lock10 = 2131165339;
        public static int log18 = 2131165340;
        public static int logo = 2131165341;
        public static int logo_color = 2131165342;
        public static int maccident18 = 2131165343;
        public static int mapdark = 2131165344;
        public static int mapmax36 = 2131165444;
        public static int mark = 2131165345;
        public static int max_speed = 2131165346;
        public static int mbed18 = 2131165347;
        public static int mbuy18 = 2131165348;
        public static int mcharity16 = 2131165349;
        public static int meat18 = 2131165350;
        public static int merge20 = 2131165351;
        public static int mgame16 = 2131165352;
        public static int minus = 2131165353;
        public static int mleft18 = 2131165354;
        public static int mmark18 = 2131165355;
        public static int mmedia18 = 2131165356;
        public static int mmedical16 = 2131165357;
        public static int mmountain18 = 2131165358;
        public static int moil18 = 2131165359;
        public static int moon = 2131165360;
        public static int more20 = 2131165361;
        public static int moto20 = 2131165362;
        public static int moto48 = 2131165363;
        public static int mountain20 = 2131165364;
        public static int mpark18 = 2131165365;
        public static int mphoto18 = 2131165366;
        public static int mrest18 = 2131165367;
        public static int mright18 = 2131165368;
        public static int mstraight18 = 2131165369;
        public static int mtent18 = 2131165370;
        public static int mtoilet18 = 2131165371;
        public static int mtraffic18 = 2131165372;
        public static int panel = 2131165445;
        public static int pause18 = 2131165386;
        public static int pen = 2131165387;
        public static int picturein = 2131165388;
        public static int plan20 = 2131165389;
        public static int plane48 = 2131165390;
        public static int play18 = 2131165391;
        public static int plus = 2131165446;
        public static int radar = 2131165392;
        public static int rename = 2131165393;
        public static int replaceimage = 2131165394;
        public static int road20 = 2131165395;
        public static int run20 = 2131165396;
        public static int run48 = 2131165397;
        public static int satellite = 2131165398;
        public static int save = 2131165447;
        public static int scale0 = 2131165399;
        public static int scale16_9 = 2131165400;
        public static int scale1_1 = 2131165401;
        public static int scale26 = 2131165402;
        public static int scale3_4 = 2131165403;
        public static int scale4_3 = 2131165404;
        public static int scale9_16 = 2131165405;
        public static int search20 = 2131165406;
        public static int select1 = 2131165407;
        public static int selectall = 2131165408;
        public static int setting20 = 2131165409;
        public static int share = 2131165448;
        public static int share20 = 2131165410;
        public static int ship20 = 2131165411;
        public static int ship48 = 2131165412;
        public static int show = 2131165413;
        public static int shrink = 2131165414;
        public static int ski20 = 2131165415;
        public static int ski48 = 2131165416;
        public static int slogan = 2131165417;
        public static int slop1 = 2131165418;
        public static int slop2 = 2131165419;
        public static int slop_1 = 2131165420;
        public static int slop_2 = 2131165421;
        public static int slop_3 = 2131165422;
        public static int slop_4 = 2131165423;
        public static int slop_hc = 2131165424;
        public static int slope20 = 2131165425;
        public static int speed80 = 2131165426;
        public static int stop18 = 2131165427;
        public static int sun = 2131165428;
        public static int template22 = 2131165429;
        public static int templateadd = 2131165430;
        public static int text26 = 2131165431;
        public static int thum = 2131165432;
        public static int time7 = 2131165433;
        public static int top16 = 2131165434;
        public static int track20 = 2131165435;
        public static int train20 = 2131165436;
        public static int train48 = 2131165437;
        public static int trip_origin = 2131165449;
        public static int unlock10 = 2131165438;
        public static int zip = 2131165439;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {
        }
    }

    public static final class string {
        public static int Altitude = 2131623936;
        public static int Back = 2131623937;
        public static int CanNotUseSome = 2131623938;
        public static int ClimbDistance = 2131623939;
        public static int ContinuePrevTrack = 2131623940;
        public static int DecreaseDistance = 2131623941;
        public static int DistanceTooShort = 2131623942;
        public static int DropdownForStop = 2131623943;
        public static int Duration = 2131623944;
        public static int FindUnSaveData = 2131623945;
        public static int GPSEffectiveWhenBack = 2131623946;
        public static int GiveUp = 2131623947;
        public static int GotoSetting = 2131623948;
        public static int Hold = 2131623949;
        public static int HoldRecordGPS = 2131623950;
        public static int HowToUnClosedTrack = 2131623951;
        public static int IfContinueToUnSaveData = 2131623952;
        public static int LoadError = 2131623953;
        public static int LocationGroupTitle = 2131623954;
        public static int LocationPermissionExlapin = 2131623955;
        public static int LocationServiceExlapin = 2131623956;
        public static int MapModuleLoadError = 2131623957;
        public static int NeedLocationPermission = 2131623958;
        public static int NeedLocationService = 2131623959;
        public static int NeedLocationServicePermission = 2131623960;
        public static int NoSetting = 2131623961;
        public static int Pathfinder = 2131623962;
        public static int PathfinderName = 2131623963;
        public static int PauseOrStop = 2131623964;
        public static int Reload = 2131623965;
        public static int Running = 2131623966;
        public static int SetPauseOrStop = 2131623967;
        public static int SlopeDistanceAltitude = 2131623968;
        public static int Speed = 2131623969;
        public static int StartNewTrack = 2131623970;
        public static int StopService = 2131623971;
        public static int TotalClimbDecrease = 2131623972;
        public static int UnClosedTrack = 2131623973;
        public static int addIn = 2131623974;
        public static int all = 2131623975;
        public static int app_name = 2131623977;
        public static int app_nameen = 2131623978;
        public static int averageSpeed = 2131623980;
        public static int cancel = 2131623988;
        public static int confirm = 2131623991;
        public static int confirmDel = 2131623992;
        public static int confirmDelTrack = 2131623993;
        public static int create = 2131623994;
        public static int cumulativeClimb = 2131623995;
        public static int cumulativeDecrease = 2131623996;
        public static int date = 2131623997;
        public static int delete = 2131624000;
        public static int exportValue = 2131624054;
        public static int holdTop = 2131624055;
        public static int importValue = 2131624056;
        public static int inputName = 2131624059;
        public static int isee = 2131624060;
        public static int journey = 2131624061;
        public static int km = 2131624062;
        public static int loading = 2131624063;
        public static int lock = 2131624064;
        public static int mark = 2131624122;
        public static int maxAltitude = 2131624123;
        public static int maxDownSlope = 2131624124;
        public static int maxSpeed = 2131624125;
        public static int maxUpSlope = 2131624126;
        public static int merge = 2131624127;
        public static int meter = 2131624128;
        public static int minAltitude = 2131624129;
        public static int minSpeed = 2131624130;
        public static int more = 2131624131;
        public static int motionBike = 2131624132;
        public static int motionBus = 2131624133;
        public static int motionHiking = 2131624134;
        public static int motionJeep = 2131624135;
        public static int motionMoto = 2131624136;
        public static int motionPlane = 2131624137;
        public static int motionRun = 2131624138;
        public static int motionShip = 2131624139;
        public static int motionSki = 2131624140;
        public static int motionTrain = 2131624141;
        public static int motionType = 2131624142;
        public static int movieCollect = 2131624143;
        public static int noNameTrack = 2131624145;
        public static int nothing = 2131624147;
        public static int photos = 2131624148;
        public static int rename = 2131624151;
        public static int renameComment = 2131624152;
        public static int request_permission = 2131624153;
        public static int search = 2131624154;
        public static int selectedItem = 2131624156;
        public static int setting = 2131624157;
        public static int share = 2131624158;
        public static int slope = 2131624159;
        public static int slopeTxt = 2131624160;
        public static int speedUnit = 2131624162;
        public static int totalDays = 2131624172;
        public static int totalDistance = 2131624173;
        public static int totalHours = 2131624174;
        public static int totalLast = 2131624175;
        public static int totalMileage = 2131624176;
        public static int totalMinutes = 2131624177;
        public static int totalMotionTime = 2131624178;
        public static int track = 2131624179;
        public static int travel_scenes = 2131624180;
        public static int travel_scenes_desc = 2131624181;
        public static int tutorial = 2131624182;
        public static int unHoldTop = 2131624183;
        public static int unknown = 2131624184;
        public static int unlock = 2131624185;
        public static int videos = 2131624186;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_AViewer = 2131689520;
        public static int Theme_App_Starting = 2131689521;
        public static int Widget_Theme_AViewer_MyView = 2131689527;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] AgreeScreen = {2130968595, 2130968596, 2130968597, 2130968598};
        public static int AgreeScreen_exampleColor = 0;
        public static int AgreeScreen_exampleDimension = 1;
        public static int AgreeScreen_exampleDrawable = 2;
        public static int AgreeScreen_exampleString = 3;

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;
        public static int file_paths = 2131820546;

        private xml() {
        }
    }
}
