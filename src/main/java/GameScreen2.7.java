import javax.microedition.lcdui.Graphics;

public final class GameScreen2 implements GameConstants
{
	public static short gemIndex; //当前的关卡
	public static short cellSize;
	public static int selectedIndex = -1;
	public static boolean active;
	public static boolean[] unlocked;
	private static int lockTime;
	private static int offsetY;
	private static int flashTimer;
	private static int maxY;
	public static byte[] cacheBytes;
	
    static int[][][] cellValues;
    private static TextPager hud;
    private static byte rowHeight;
    
	private static void drawMap(Graphics g)
	{
	    final int FS = g.getFont().getHeight();
		
		Draw.fillBox(g, 13414261 , 0, 0, 176, 208);
		Draw.drawOutlinedString(g, "kiểm tra bản đồ nhỏ", 88, 5, Graphics.HCENTER | Graphics.TOP, 0x362311, 0x81703f);
		for(int i = 0;i<cellValues[gemIndex].length;i++){
		    int x = cellValues[gemIndex][i][0] + lockTime;
		    int y = cellValues[gemIndex][i][1] + offsetY;
		    int w = cellValues[gemIndex][i][2];
		    int h = cellValues[gemIndex][i][3];
		    int t = cellValues[gemIndex][i][4];
		    int b = cellValues[gemIndex][i][5];
		    int la = cellValues[gemIndex][i][6];
		    int lm = cellValues[gemIndex][i][7];
		    int lb = cellValues[gemIndex][i][8];
		    int ra = cellValues[gemIndex][i][9];
		    int rm = cellValues[gemIndex][i][10];
		    int rb = cellValues[gemIndex][i][11];
		    // The cell type comes from cacheBytes by cell index, not from the level table, so
		    // cacheBytes must have at least as many entries as the level has cells.
		    byte type = cacheBytes[i];
		    int curr = cellValues[gemIndex][i][13];
		    int visited = cellValues[gemIndex][i][14];
			int c = cellValues[gemIndex][i][15];
			int k = visited;
			int icon = c;
			int j = curr;
		    int p = rb;
		    int q = rm;
		    int r = ra;
		    int s = lb;
		    int m = lm;
		    int u = la;
		    int n = b;
		    int o = t;
		    int height = h;
		    int cellW = w;
		    int j2 = y;
		    int k2 = x;
		    Graphics g2 = g;
		    // The clip confines cells to the map window (x 10..166, y 30..90), so cells shifted by
		    // lockTime/offsetY never paint over the title or legend. It is reset for every cell
		    // because nothing inside changes it.
		    g2.setClip(10, 30, 156, 60);	      
            // When field 14 is 1, a cell of type 0 draws nothing, and other types draw only their
            // fill and double frame, with no connectors or icons.
            if(k == 1){
                if(type != 0){
                    if(type == 1){
                        g2.setColor(0xa3ab55);
				        g2.fillRect(k2, j2, cellW, height);				
                    }else if(type == 2){
                        g2.setColor(0x4ecbe9);
				        g2.fillRect(k2, j2, cellW, height);				
                    }
			   	    if(type != 0){            	   
    				    g2.setColor(0x705743);
				        g2.drawRect(k2, j2, cellW, height);                	
				        g2.drawRect(k2+1, j2+1, cellW-2, height-2);				
				        g2.drawRect(k2+3, j2+3, cellW-6, height-6);				
				        g2.drawRect(k2+3+1, j2+3+1, cellW-6-2, height-6-2);
	                }
                }	
            }else {
                
    		 
		        g2.setColor(0x705743);
		         	        
		        g2.drawRect(k2, j2, cellW, height);
		        g2.drawRect(k2+1, j2+1, cellW-2, height-2);
		        g2.drawRect(k2+3, j2+3, cellW-6, height-6);
		        g2.drawRect(k2+3+1, j2+3+1, cellW-6-2, height-6-2);
    		    
		        // Each connector is a pair of double lines 7 pixels apart. A fill in the cell
		        // colour drawn later covers the frame between them, which makes an opening. For
		        // cellW 40 the top stub starts at x + (40-5)/2 = x + 17.
		        if(o == 1){
		            g2.drawLine(k2+(cellW-5)/2-1, j2-2, k2+(cellW-5)/2-1, j2-2+7);
		            g2.drawLine(k2+(cellW-5)/2-2, j2-2, k2+(cellW-5)/2-2, j2-2+7);
			        
		            g2.drawLine(k2+(cellW-5)/2+5, j2-2, k2+(cellW-5)/2+5, j2-2+7);
		            g2.drawLine(k2+(cellW-5)/2+5+1, j2-2, k2+(cellW-5)/2+5+1, j2-2+7);
		        }
		        if(n == 1){
		            g2.drawLine(k2+(cellW-5)/2-1, j2-2+height-2, k2+(cellW-5)/2-1, j2-2+7+height-2);
		            g2.drawLine(k2+(cellW-5)/2-2, j2-2+height-2, k2+(cellW-5)/2-2, j2-2+7+height-2);
			        
		            g2.drawLine(k2+(cellW-5)/2+5, j2-2+height-2, k2+(cellW-5)/2+5, j2-2+7+height-2);
		            g2.drawLine(k2+(cellW-5)/2+5+1, j2-2+height-2, k2+(cellW-5)/2+5+1, j2-2+7+height-2);
		        }
		        if(m == 1){
		            g2.drawLine(k2-2, j2+(height-5)/2-2, k2-2+8, j2+(height-5)/2-2);
		            g2.drawLine(k2-2, j2+(height-5)/2-1, k2-2+8, j2+(height-5)/2-1);
			        
		            g2.drawLine(k2-2, j2+(height-5)/2-2+7, k2-2+8, j2+(height-5)/2-2+7);
		            g2.drawLine(k2-2, j2+(height-5)/2-1+7, k2-2+8, j2+(height-5)/2-1+7);
		            
		        }
		        // The upper side connectors sit 10 pixels below the cell top and the lower ones 15
		        // pixels above its bottom, so cells need a height of about 30 for the three side
		        // positions to stay apart.
		        if(u == 1){
		            g2.drawLine(k2-2, j2+10-2, k2-2+8, j2+10-2);
		            g2.drawLine(k2-2, j2+10-1, k2-2+8, j2+10-1);
			        
		            g2.drawLine(k2-2, j2+10-2+7, k2-2+8, j2+10-2+7);
		            g2.drawLine(k2-2, j2+10-1+7, k2-2+8, j2+10-1+7);
		            
		        }
		        if(s == 1){
			        
		            g2.drawLine(k2-2, j2+(height-15)-2, k2-2+8, j2+(height-15)-2);
		            g2.drawLine(k2-2, j2+(height-15)-1, k2-2+8, j2+(height-15)-1);
			        
		            g2.drawLine(k2-2, j2+(height-15)-2+7, k2-2+8, j2+(height-15)-2+7);
		            g2.drawLine(k2-2, j2+(height-15)-1+7, k2-2+8, j2+(height-15)-1+7);
		            
		        }
		        if(q == 1){
		            g2.drawLine(k2-2+cellW-2, j2+(height-5)/2-2, k2-2+8+cellW-2-1, j2+(height-5)/2-2);
		            g2.drawLine(k2-2+cellW-2, j2+(height-5)/2-1, k2-2+8+cellW-2-1, j2+(height-5)/2-1);
			        
		            g2.drawLine(k2-2+cellW-2, j2+(height-5)/2-2+7, k2-2+8+cellW-2-1, j2+(height-5)/2-2+7);
		            g2.drawLine(k2-2+cellW-2, j2+(height-5)/2-1+7, k2-2+8+cellW-2-1, j2+(height-5)/2-1+7);
		            
		        }
		        if(r == 1){
		            g2.drawLine(k2-2+cellW-2, j2+10-2, k2-2+8+cellW-2-1, j2+10-2);
		            g2.drawLine(k2-2+cellW-2, j2+10-1, k2-2+8+cellW-2-1, j2+10-1);
			        
		            g2.drawLine(k2-2+cellW-2, j2+10-2+7, k2-2+8+cellW-2-1, j2+10-2+7);
		            g2.drawLine(k2-2+cellW-2, j2+10-1+7, k2-2+8+cellW-2-1, j2+10-1+7);
		            
		        }
		        if(p == 1){
			        
		            g2.drawLine(k2-2+cellW-2, j2+(height-15)-2, k2-2+8+cellW-2-1, j2+(height-15)-2);
		            g2.drawLine(k2-2+cellW-2, j2+(height-15)-1, k2-2+8+cellW-2-1, j2+(height-15)-1);
			        
		            g2.drawLine(k2-2+cellW-2, j2+(height-15)-2+7, k2-2+8+cellW-2-1, j2+(height-15)-2+7);
		            g2.drawLine(k2-2+cellW-2, j2+(height-15)-1+7, k2-2+8+cellW-2-1, j2+(height-15)-1+7);
		            
		        }
		    			    
    		    //设置画笔的颜色
    		    if(type == 0){
    		        g2.setColor(0x59432e);
    		    }else if(type == 1){
    		        g2.setColor(0xa3ab55);
    		    }else if(type == 2){
    		        g2.setColor(0x4ecbe9);
    		    }
    	    	// The fill is inset 5 pixels inside the two frames (width cellW-9), so the frame
    	    	// lines stay visible.
    	    	g2.fillRect(k2+3+1+1,j2+3+1+1,cellW-6-2-1,height-6-2-1);
    			if(o == 1){
    	            g2.fillRect(k2+(cellW-5)/2,j2-2,5,7);
    	            
    			}
    			if(n == 1){
    	            g2.fillRect(k2+(cellW-5)/2,j2-2+height-2,5,8);
    	            
    			}
    			if(m == 1){
    	            g2.fillRect(k2-2,j2+(height-5)/2,8,5);
    	            
    			}
    			if(u == 1){
    	            g2.fillRect(k2-2,j2+10,8,5);
    	            
    			}
    			if(s == 1){
    	            g2.fillRect(k2-2,j2+(height-15),8,5);
    	            
    			}
    			if(q == 1){
    	            g2.fillRect(k2-2+cellW-2,j2+(height-5)/2,8,5);
    	            
    			}
    			if(r == 1){
    	            g2.fillRect(k2-2+cellW-2,j2+10,8,5);
    	            
    			}
    			if(p == 1){
    	            g2.fillRect(k2-2+cellW-2,j2+(height-15),8,5);
    	            
    			}
                // A field-13 value of 1 marks the cell with a red X, offset 6 pixels up and left
                // of the centre.
                if(j == 1){
                    g2.setColor(0xff0000);
                    g2.drawString("X", k2+cellW/2-6, j2+height/2-6, 0);
                }
    			// Icons 2 and 3 both draw the key image; icon 1 draws the door. Each uses a 16x16
    			// clip from the top left of the image.
    			if(icon == 1){
    			    
    			    
            	    Draw.drawClip(g2,Images.images[GameScreen.doorImageIndex],k2+cellW/2-6,j2+height/2-6,0, 0,16, 16);
    			}
    			if(icon == 2){
                    Draw.drawClip(g2,Images.images[GameScreen.keyImageIndex],k2+cellW/2-6,j2+height/2-6,0, 0,16, 16);
    			}
    			if(icon == 3){
                    Draw.drawClip(g2,Images.images[GameScreen.keyImageIndex],k2+cellW/2-6,j2+height/2-6,0, 0,16, 16);
    			}
            }
         }
		// The full-screen clip has to be restored before the legend is drawn below the map window.
		g.setClip(0, 0, 176, 208);		

		g.setColor(0x000000);
		g.fillRect(2, 105, 12, 12);
		g.setColor(0xa3ab55);
		g.fillRect(1, 104, 12, 12);
        g.setColor(0x6e4f21);
        g.drawString("Đã khám phá", 1+14, 100, 0);
        
		g.setColor(0x000000);
		g.fillRect(89, 105, 12, 12);
		g.setColor(0x5a442f);
		g.fillRect(88, 104, 12, 12);
        g.setColor(0x6e4f21);
        g.drawString("Sắp khám phá", 88+14, 100, 0);
        
		g.setColor(0x000000);
		// The legend's second row moves with the font height: FS+5-20 puts it FS-15 pixels below
		// its base y.
		g.fillRect(2, 124+FS+5-20, 12, 12);
		g.setColor(0x4ecbe9);
		g.fillRect(1, 123+FS+5-20, 12, 12);
        g.setColor(0x6e4f21);
        g.drawString("Vị trí hiện tại", 1+14, 119+FS+5-20, 0);
        g.setColor(0xff0000);
        g.drawString("X", 88, 119+FS+5-20, 0);
        g.setColor(0x6e4f21);
        g.drawString("Mục tiêu cửa       ", 88+14, 119+FS+5-20, 0);
         
		
        g.setColor(0x6e4f21);
        hud.paint(g,5,150+FS+5-20);
        
        GameScreen.drawSoftKeys(g, UI_FONT, 0x77562d, "", "trở về");
	}
	
	
	
	private static void setupLevel2()
	{ 
    	System.out.println("GameLevel=="+gemIndex);
    	resetMotion();
    	// The HUD text area leaves room for rowHeight and a further 16 pixels at the bottom, for
    	// the soft keys.
    	hud.setSize(170+1, 208-rowHeight-16);
    	hud.setText("Điều kiện qua cửa：" + GameData.passConditions[gemIndex]);	            
	    hud.setFont(UI_FONT);
		hud.setDefaultColor(0x705743);
    	
    	// horizontal extent of the level's cells
    	for(int i = 0;i< cellValues[gemIndex].length;i++){
    		if(i==0){
    			maxY = cellValues[gemIndex][0][0];
    			flashTimer = maxY;
    		}else if(i>0){
    			if(flashTimer<cellValues[gemIndex][i][0]){
    				flashTimer = cellValues[gemIndex][i][0];
    			}
    			if(maxY>cellValues[gemIndex][i][0]){
    				maxY = cellValues[gemIndex][i][0];
    			}
    		}
    	}
    	// center the view on the current cell, clamped to the map bounds
    	for(int i = 0;i < cacheBytes.length;i++)
    	{
    		if(cacheBytes[i]==2)
    		{
    			System.out.println("GameLevel=="+gemIndex);
		    	// Horizontal scroll for the cell marked 2 in cacheBytes: centre it in the
		    	// 176-pixel screen, shifted 10 left. Example: width 20 at x 50 gives (176-20)/2 -
		    	// 50 - 10 = 18.
		    	lockTime = (176 - cellValues[gemIndex][i][2]) / 2 - cellValues[gemIndex][i][0] - 10;
				offsetY = 64 - (cellValues[gemIndex][i][3]/2) - cellValues[gemIndex][i][1];
				// Both vertical clamps use the y of the last cell in the level, so the lowest cell
				// stays inside the 30..128 band.
				if(offsetY >= 128-cellValues[gemIndex][cellValues[gemIndex].length - 1][1]){
					offsetY = 128-cellValues[gemIndex][cellValues[gemIndex].length - 1][1];
				}
				if(offsetY < 30-cellValues[gemIndex][cellValues[gemIndex].length - 1][1]){
					offsetY = 30- cellValues[gemIndex][cellValues[gemIndex].length - 1][1];
				}
				// maxY holds the smallest cell x and flashTimer the largest, both set by the loop
				// above; this and the next clamp keep the map edges near the window.
				if(lockTime >= 96-maxY){
					lockTime = 96-cellValues[gemIndex][i][0];
				}
				if(lockTime < 60-flashTimer){
					lockTime = 60-flashTimer;
				}
				break;
    		}
    	}
	}
	
	private static int countVisited()
	{
		int c = 0;
		// Returns the number of true entries, or 0 for an empty array.
		for(int i = 0;i<unlocked.length;i++){
			if(unlocked[i]==true)c++;
		}
		return c;
	}
	
}
