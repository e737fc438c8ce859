/*
 * Keeps Sprite objects in a Vector sorted by ascending priority and runs one game frame over them.
 * update calls each sprite's own update and turns fire requests (code 100 or more) into new
 * bullets or a new Enemy. It removes sprites that ask to go and hit-tests the player and player
 * shots through findTarget. applyAction resolves each hit by changing cell health and the static
 * GameCanvas score, energy and power fields, and calls scoreKill and GameCanvas.spawnExplosions on
 * a kill. Because sprites are inserted and removed during the walk, insertSorted returns the new
 * position so the loop index can be corrected. draw paints in list order.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Elements must be Sprite instances, since draw, update, applyAction and findTarget all cast them
 * to Sprite.
 */
public final class EntityList extends Vector {
    /**
     * Each of these Class tokens comes from a throwaway instance and is compared with getClass()
     * using ==, so only the exact class matches and subclasses do not.
     */
    private Class playerType = (new HeroSprite()).getClass();
    private Class bulletType = (new BulletSprite()).getClass();
    private Class itemType = (new CollectibleSprite()).getClass();
    private Class explosionType = (new ExplosionSprite()).getClass();
    private Class enemyType = (new Enemy()).getClass();
    /**
     * The explosion size is passed to spawnExplosions, and the item size is used to centre a
     * dropped collectible on a destroyed enemy.
     */
    public int explosionWidth;
    public int explosionHeight;
    public int itemHeight;
    public int itemWidth;

    public EntityList() {
        // Initial capacity is 20 elements, and the capacity grows by 5 each time it runs out.
        super(20, 5);
        // This reads the first image of the static arrays, so those arrays must be filled before
        // any EntityList is constructed.
        this.explosionWidth = ExplosionSprite.explosionImages[0].getWidth();
        this.explosionHeight = ExplosionSprite.explosionImages[0].getHeight();
        this.itemHeight = CollectibleSprite.itemImages[0].getHeight();
        this.itemWidth = CollectibleSprite.itemImages[0].getWidth();
    }

    /**
     * Later elements have equal or higher priority and are painted over earlier ones. An exception
     * from one sprite's paint is swallowed so that the rest still draw.
     */
    public final void draw(Graphics g) {
        int count = this.size();

        for(int index = 0; index < count; ++index) {
            try {
                ((Sprite)this.elementAt(index)).paint(g);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Binary search for the insertion point. The return value is the new element's position, which
     * callers compare with their own loop index.
     */
    public final int insertSorted(Sprite sprite) {
        int lowIndex = 0;
        int highIndex = this.size();
        int midIndex = 0;
        int priority = sprite.priority;
        // Starting one above priority means that on an empty list, where the loop never runs, the
        // check below fails and the sprite goes in at 0.
        int midPriority = priority + 1;

        while(highIndex > lowIndex) {
            midIndex = (lowIndex + highIndex) / 2;
            midPriority = ((Sprite)this.elementAt(midIndex)).priority;
            if (priority < midPriority) {
                highIndex = midIndex;
            } else {
                lowIndex = midIndex + 1;
            }

            // The search stops at the first equal priority it probes, so a new sprite lands inside
            // a run of equals but not always at its end. For example, inserting 1 into [1,1,1,1]
            // probes index 2 and lands at 3.
            if (priority == midPriority) {
                break;
            }
        }

        // Example: inserting 2 into [1,1,3] probes index 1 (priority 1, so low becomes 2), then
        // index 2 (priority 3, so high becomes 2). Since 2 >= 3 fails, it inserts at 2, giving
        // [1,1,2,3].
        if (priority >= midPriority) {
            ++midIndex;
        }

        this.insertElementAt(sprite, midIndex);
        return midIndex;
    }

    /**
     * index is the source sprite's position and hit is {target position, struck cell in
     * target.cells}, both from findTarget. The method returns the index update should continue
     * from: one lower when the source is removed, one higher when a sprite is inserted at or
     * before it.
     */
    private int applyAction(int index, int[] hit) {
        Sprite source = (Sprite)this.elementAt(index);
        Sprite target = (Sprite)this.elementAt(hit[0]);
        Class sourceType = source.getClass();
        Class targetType = target.getClass();
        if (sourceType == this.bulletType) {
            if (targetType == this.itemType && target.frame < 2 && source.kind == 1 && source.variant == 1) {
                // Removing the source shifts later elements down. Decrementing index makes
                // update's ++index land on the element that followed it.
                this.removeElementAt(index);
                --index;
                ++target.baseValue;
                target.offsetY -= 3;
            } else if (targetType == this.bulletType && target.kind > 2 && target.variant == 1 && source.kind == 2 && source.variant == 1) {
                target.health = 0;
            } else if (targetType == this.enemyType && (source.kind == 1 && source.variant == 1 || source.kind == 2 && source.variant == 1)) {
                // Only a kind 1 shot is removed on contact. A kind 2 shot stays in the list and
                // takes 5 from the cell instead of 1.
                if (source.kind == 1 && source.variant == 1) {
                    this.removeElementAt(index);
                    --index;
                }

                // damage the hit cell
                if (source.kind == 2 && source.variant == 1) {
                    target.cells[hit[1]][4] -= 5;
                } else {
                    target.cells[hit[1]][4] -= 1;
                }

                // The clamp keeps one cell from dragging the summed total below what the other
                // cells hold.
                if (target.cells[hit[1]][4] < 0) {
                    target.cells[hit[1]][4] = 0;
                }

                // total health is the sum of all cells
                int cellCount = target.cells.length;
                // The total is rebuilt from the cells; for example, cells holding 3, 0 and 2 after
                // the hit give health 5.
                target.health = 0;

                for(int cell = 0; cell < cellCount; ++cell) {
                    target.health += target.cells[cell][4];
                }

                // This score is awarded per hit, not per kill: kinds 5, 8, 9, 10 and 11 add 5,
                // kind 7 adds 2, and other kinds add nothing.
                if (target.kind != 5 && target.kind != 8 && target.kind != 11 && target.kind != 9 && target.kind != 10) {
                    if (target.kind == 7) {
                        GameCanvas.score += 2;
                    }
                } else {
                    GameCanvas.score += 5;
                }

                // A health of 0 also counts as a multiple of 5. findTarget skips enemies whose
                // direction is non-zero, so these hits take the enemy out of hit tests while
                // direction stays set. Kind 4 gets -2, kinds 3 and 11 get -1, and kind 10 gets 1
                // only while alive at 10, 20 and so on.
                if ((target.kind == 3 || target.kind == 4 || target.kind == 11) && target.health % 5 == 0) {
                    target.direction = (byte) -(target.kind == 4 ? 2 : 1);
                } else if (target.kind == 10 && target.health > 0 && target.health % 10 == 0) {
                    target.direction = 1;
                }

                if (target.health <= 0) {
                    // Each kill of a canSpawn sprite advances the shared formation counter. When
                    // the counter reaches formationCount, a collectible is dropped and the counter
                    // restarts at 0.
                    if (target.canSpawn) {
                        ++GameCanvas.formationPhase;
                        if (GameCanvas.formationPhase >= GameCanvas.formationCount) {
                            // The drop is centred on the target: with target x 40, width 32 and
                            // itemWidth 16, the item x is 40 + 8 = 48. If it is inserted at or
                            // before index, index moves up to stay on the source.
                            if (this.insertSorted(new CollectibleSprite(128, 128, target.x + (target.width - this.itemWidth) / 2, target.y + (target.height - this.itemHeight) / 2, 0, 1, 3)) <= index) {
                                ++index;
                            }

                            GameCanvas.formationPhase = 0;
                        }
                    }

                    int reward = scoreKill(target.kind, target.variant);
                    // Kind 8 explodes over a box shifted 4 pixels left and 30 down, and 6 pixels
                    // narrower than the sprite.
                    if (target.kind == 8) {
                        GameCanvas.spawnExplosions((byte)1, index, target.x - 4, target.y + 30, target.width - 6, target.height, this.explosionWidth, this.explosionHeight, reward);
                    } else {
                        GameCanvas.spawnExplosions((byte)1, index, target.x, target.y, target.width, target.height, this.explosionWidth, this.explosionHeight, reward);
                    }
                } else {
                    // The target is still alive, so the explosion call uses first argument 2 and
                    // is placed at the shot, 4 pixels higher, with a value of 1.
                    GameCanvas.spawnExplosions((byte)2, index, source.x, source.y - 4, source.width, source.height, this.explosionWidth, this.explosionHeight, 1);
                }
            }
        } else if (sourceType == this.playerType) {
            if (targetType == this.itemType) {
                // Dropping health to 0 makes findTarget skip the item from now on.
                target.health = 0;
                GameCanvas.sound.playTrack(9, 1);
                // The item's frame selects the effect; frames other than 0, 1 and 2 give only the
                // sound.
                if (target.frame == 0) {
                    GameCanvas.speed += 500;
                    GameCanvas.energy += 20;
                } else if (target.frame == 1) {
                    GameCanvas.powerLevel += 500;
                    GameCanvas.energy += 20;
                } else if (target.frame == 2) {
                    GameCanvas.energy += 50;
                    // Only this branch caps energy at 999.
                    if (GameCanvas.energy > 999) {
                        GameCanvas.energy = 999;
                    }
                }
            } else {
                if (targetType == this.enemyType) {
                    // Ramming a kind 5 enemy does it no damage but still costs energy below.
                    if (target.kind != 5) {
                        // This subtracts from total health only, so the enemy's cells keep their
                        // values.
                        target.health -= 5;
                        if (target.health <= 0) {
                            int reward = scoreKill(target.kind, target.variant);
                            GameCanvas.spawnExplosions((byte)1, index, target.x, target.y, target.width, target.height, this.explosionWidth, this.explosionHeight, reward);
                        }
                    }

                    // update hit-tests the player only while animationCountdown is at most 0, so
                    // this gives a spell with no further hits.
                    GameCanvas.player.animationCountdown = 10;
                    // For example, with fighter 1 ramming an enemy costs 12 energy, while an enemy
                    // shot (below) costs 8.
                    GameCanvas.energy -= 8 + 4 * GameCanvas.fighter;
                    if (GameCanvas.energy >= 0) {
                        return index;
                    }
                } else {
                    // Only bullets of kind above 2, the kinds update fires from enemies, hurt the
                    // player; any other target leaves everything unchanged.
                    if (targetType != this.bulletType || target.kind <= 2) {
                        return index;
                    }

                    target.health = 0;
                    GameCanvas.player.animationCountdown = 10;
                    GameCanvas.energy -= 4 + 4 * GameCanvas.fighter;
                    if (GameCanvas.energy >= 0) {
                        return index;
                    }
                }

                // out of energy
                GameCanvas.energy = 0;
                // This is reached only when energy went negative. Energy is clamped to 0 and the
                // countdown is set to 80, and update also stops testing the player while energy is
                // not above 0.
                GameCanvas.player.animationCountdown = 80;
                GameCanvas.player.savedFrame = 0;
            }
        }

        return index;
    }

    /**
     * Adds a kill score that grows with GameCanvas.mission and returns a reward value that callers
     * pass to spawnExplosions. For example, at mission 2 a kind 7 kill with variant 1 adds 50 + 20
     * = 70 and returns 3. Kinds 5, 8 and 10 return 10, kinds 4, 9 and 11 return 4, and any kind
     * not listed adds 10 + 2 × mission and returns 1.
     */
    private static int scoreKill(int kind, int variant) {
        int reward;
        if (kind != 3 && kind != 7) {
            if (kind != 4 && kind != 9 && kind != 11) {
                if (kind != 5 && kind != 8 && kind != 10) {
                    GameCanvas.score += 10 + GameCanvas.mission * 2;
                    reward = 1;
                } else {
                    GameCanvas.score += 500 + GameCanvas.mission * 100;
                    reward = 10;
                }
            } else {
                GameCanvas.score += 100 + GameCanvas.mission * 20;
                reward = 4;
            }
        } else {
            GameCanvas.score += 50 + GameCanvas.mission * 10;
            reward = 1 + variant * 2;
        }

        return reward;
    }

    /**
     * Sprites are inserted and removed during the walk, so index is corrected by hand and size()
     * is re-read on every pass.
     */
    public final void update() {
        int index = 0;

        while(index < this.size()) {
            try {
                Sprite sprite = (Sprite)this.elementAt(index);
                Class type = sprite.getClass();
                // Bit 0 of the result asks for this sprite to be removed below.
                int removed = sprite.update();
                // A code of 100 or more is a fire request. The branch for the sprite's kind spawns
                // its shots, then code is reset to 0 so each request fires once.
                fire:
                if (sprite.code >= 100) {
                    // shots are aimed at the centre of the player
                    int targetX = GameCanvas.player.x + GameCanvas.player.width / 2;
                    int targetY = GameCanvas.player.y + GameCanvas.player.height / 2;
                    // Kinds 3 and 4 fire three-shot volleys that are not aimed at the player.
                    if (sprite.kind == 4 || sprite.kind == 3) {
                        for(int shot = 0; shot < 3; ++shot) {
                            int shotX = 0;
                            int shotY = 0;
                            int dx = 0;
                            int dy = 0;
                            if (sprite.kind == 3) {
                                shotX = sprite.x + sprite.width / 2 - 1;
                                // Kind 3 fires a column from the centre, 10 pixels apart, falling
                                // at 4 + 3 × variant.
                                shotY = sprite.y + sprite.height / 2 + shot * 10;
                                dx = 0;
                                dy = 4 + sprite.variant * 3;
                            } else if (sprite.kind == 4) {
                                // Kind 4 fires from the 1/4, 2/4 and 3/4 points of its width with
                                // dx -1, 0 and 1, which spreads the shots into a fan.
                                shotX = sprite.x + sprite.width / 4 + sprite.width / 4 * shot;
                                shotY = sprite.y + sprite.height;
                                dx = shot - 1;
                                dy = 2;
                            }

                            // insertSorted returns where the shot went. When that is at or before
                            // index, the current sprite has shifted up one slot and index follows
                            // it.
                            if (GameCanvas.spriteList.insertSorted(new BulletSprite((byte)3, (byte)1, 128, 128, shotX, shotY, dx, dy, 1, 15)) <= index) {
                                ++index;
                            }
                        }
                    } else if (sprite.kind == 1 || sprite.kind == 2) {
                        // The vector runs from the shooter's centre to the player's centre.
                        int dx = targetX - sprite.x - sprite.width / 2;
                        int dy = targetY - sprite.y - sprite.height / 2;
                        // grow the aim vector until its squared length reaches 1000000
                        int scale;
                        // The zero check ends the loop when the two centres coincide; scale then
                        // stays 1 and the shot has speed 0.
                        for(scale = 1; (dx != 0 || dy != 0) && dx * scale * (dx * scale) + dy * scale * (dy * scale) < 1000000; ++scale) {
                        }

                        // Example: dx 30 and dy 40 have length 50, so scale stops at 20 (length
                        // 1000). speedX = 600 / 50 / 5 = 2 and speedY = 800 / 50 / 5 = 3 after
                        // integer division.
                        int speedX = dx * scale / 50 / 5;
                        int speedY = dy * scale / 50 / 5;
                        if (GameCanvas.spriteList.insertSorted(new BulletSprite((byte)3, (byte)1, 128, 128, sprite.x + sprite.width / 2 - 1, sprite.y + sprite.height, speedX, speedY, 1, 15)) <= index) {
                            ++index;
                        }
                    } else if (sprite.kind == 5) {
                        int cellCount = sprite.cells.length;
                        if (sprite.code == 100) {
                            for(int cell = 0; cell < cellCount; ++cell) {
                                // Each living cell except cell 2 fires straight down at 5,
                                // drifting left for cells 0 and 3 and right for the others.
                                if (cell != 2 && sprite.cells[cell][4] > 0 && GameCanvas.spriteList.insertSorted(new BulletSprite((byte)3, (byte)1, 128, 128, sprite.cells[cell][0] + 3 - 1, sprite.cells[cell][1] + 3, cell != 0 && cell != 3 ? 1 : -1, 5, 1, 15)) <= index) {
                                    ++index;
                                }
                            }
                        }

                        // Cell 2 fires three aimed shots, each starting speedX further along x and
                        // 10 pixels lower than the last.
                        if (sprite.code == 110 && sprite.cells[2][4] > 0) {
                            for(int shot = 0; shot < 3; ++shot) {
                                int dx = targetX - sprite.cells[2][0] - 4;
                                int dy = targetY - sprite.cells[2][1] - 4;
                                int scale;
                                for(scale = 1; (dx != 0 || dy != 0) && dx * scale * (dx * scale) + dy * scale * (dy * scale) < 1000000; ++scale) {
                                }

                                int speedX = dx * scale / 50 / 5;
                                int speedY = dy * scale / 50 / 5;
                                if (GameCanvas.spriteList.insertSorted(new BulletSprite((byte)3, (byte)1, 128, 128, sprite.cells[2][0] + 2 - 1 + shot * speedX, sprite.cells[2][1] + 2 + shot * 10, speedX, speedY, 1, 15)) <= index) {
                                    ++index;
                                }
                            }
                        }
                    } else if (sprite.kind == 7 || sprite.kind == 8) {
                        int cellCount = sprite.cells.length;

                        for(int cell = 0; cell < cellCount; ++cell) {
                            // each fire code fires a different group of cells
                            if (sprite.cells[cell][4] > 0 && (cell < 10 && sprite.code == 100 || cell >= 10 && cell < 18 && sprite.code == 110 || cell >= 18 && sprite.code == 120)) {
                                int dx = targetX - sprite.cells[cell][0] - sprite.cells[cell][2] / 2;
                                int dy = targetY - sprite.cells[cell][1] - sprite.cells[cell][3] / 2;
                                int scale;
                                for(scale = 1; (dx != 0 || dy != 0) && dx * scale * (dx * scale) + dy * scale * (dy * scale) < 1000000; ++scale) {
                                }

                                // Later cell groups fire faster shots from the same scaled vector:
                                // a scaled component of 600 gives 600 / 50 = 12, then 2, 3 or 4
                                // for divisors 6, 4 and 3.
                                int divisor = 6;
                                if (cell >= 18) {
                                    divisor = 3;
                                } else if (cell >= 10) {
                                    divisor = 4;
                                }

                                int speedX = dx * scale / 50 / divisor;
                                int speedY = dy * scale / 50 / divisor;
                                // Cells 18 and up fire bullets of kind 4 and the rest fire kind 3;
                                // each shot starts 2 pixels up and left of the cell centre.
                                if (GameCanvas.spriteList.insertSorted(new BulletSprite((byte)(cell < 18 ? 3 : 4), (byte)1, 128, 128, sprite.cells[cell][0] + sprite.cells[cell][2] / 2 - 2, sprite.cells[cell][1] + sprite.cells[cell][3] / 2 - 2, speedX, speedY, 1, 15)) <= index) {
                                    ++index;
                                }
                            }
                        }
                    } else if (sprite.kind == 9) {
                        // Kind 9 fires one aimed shot from its centre.
                        int dx = targetX - sprite.x - sprite.width / 2;
                        int dy = targetY - sprite.y - sprite.height / 2;
                        int scale;
                        for(scale = 1; (dx != 0 || dy != 0) && dx * scale * (dx * scale) + dy * scale * (dy * scale) < 1000000; ++scale) {
                        }

                        int speedX = dx * scale / 50 / 5;
                        int speedY = dy * scale / 50 / 5;
                        if (GameCanvas.spriteList.insertSorted(new BulletSprite((byte)3, (byte)1, 128, 128, sprite.x + sprite.width / 2, sprite.y + sprite.height / 2, speedX, speedY, 1, 15)) <= index) {
                            ++index;
                        }
                    } else if (sprite.kind == 11) {
                        // eight shots in all directions
                        int dx = 0;
                        int dy = -2;

                        // Starting at (0, -2), each step changes one component, giving up,
                        // up-right, right, down-right, down, down-left, left and up-left in turn.
                        for(int shot = 0; shot < 8; ++shot) {
                            if (shot == 1) {
                                dx = 2;
                            } else if (shot == 2) {
                                dy = 0;
                            } else if (shot == 3) {
                                dy = 2;
                            } else if (shot == 4) {
                                dx = 0;
                            } else if (shot == 5) {
                                dx = -2;
                            } else if (shot == 6) {
                                dy = 0;
                            } else if (shot == 7) {
                                dy = -2;
                            }

                            if (GameCanvas.spriteList.insertSorted(new BulletSprite((byte)3, (byte)1, 128, 128, sprite.x + sprite.width / 2, sprite.y + sprite.height / 2, dx, dy, 1, 15)) <= index) {
                                ++index;
                            }
                        }
                    } else if (sprite.kind == 10) {
                        // On code 110, kind 10 fires five shots from the centres of the fifths of
                        // its width, with dx -1, -1, 0, 1 and 1 and dy 5.
                        if (sprite.code == 110) {
                            for(int shot = 0; shot < 5; ++shot) {
                                int dx = 0;
                                if (shot < 2) {
                                    dx = -1;
                                } else if (shot > 2) {
                                    dx = 1;
                                }

                                if (GameCanvas.spriteList.insertSorted(new BulletSprite((byte)3, (byte)1, 128, 128, sprite.x + sprite.width / 10 + sprite.width / 5 * shot - 2, sprite.y + sprite.height, dx, 5, 1, 15)) <= index) {
                                    ++index;
                                }
                            }
                        } else if (sprite.code == 120 && GameCanvas.spriteList.insertSorted(new Enemy((byte)11, (byte)1, 10, 128, 128, sprite.x + sprite.width / 2 - 4, sprite.y + sprite.height, 0, 1, 1, 0, (byte)1, false, 10)) <= index) {
                            ++index;
                        }

                        // Every kind 10 fire code also adds three aimed shots using divisor 4,
                        // stacked 10 pixels apart downward.
                        for(int shot = 0; shot < 3; ++shot) {
                            int dx = targetX - sprite.x - sprite.width / 2;
                            int dy = targetY - sprite.y - sprite.height / 2;
                            int scale;
                            for(scale = 1; (dx != 0 || dy != 0) && dx * scale * (dx * scale) + dy * scale * (dy * scale) < 1000000; ++scale) {
                            }

                            int speedX = dx * scale / 50 / 4;
                            int speedY = dy * scale / 50 / 4;
                            if (GameCanvas.spriteList.insertSorted(new BulletSprite((byte)3, (byte)1, 128, 128, sprite.x + sprite.width / 2 - 2, sprite.y + sprite.height + shot * 10, speedX, speedY, 1, 15)) <= index) {
                                ++index;
                            }
                        }
                    } else {
                        // other kinds keep their fire code
                        break fire;
                    }

                    sprite.code = 0;
                }

                // A sprite is kept unless it asked for removal, or it is a bullet of kind above 2
                // while the bomb is visible and the bomb's y is less than the bullet's.
                if ((removed & 1) != 1 && (type != this.bulletType || sprite.kind <= 2 || GameCanvas.bomb.hidden || GameCanvas.bomb.y >= sprite.y)) {
                    int[] hit;
                    // Only the player (not in its countdown, with energy left) and its own shots
                    // (kind 1, or visible kind 2, variant 1) are hit-tested, and only while tick
                    // is below 10000.
                    if ((type == this.playerType && GameCanvas.player.animationCountdown <= 0 && GameCanvas.energy > 0 && GameCanvas.tick < 10000 || type == this.bulletType && (sprite.kind == 1 || sprite.kind == 2 && !sprite.hidden) && sprite.variant == 1 && GameCanvas.tick < 10000) && (hit = this.findTarget(sprite))[1] >= 0) {
                        // The returned index already accounts for any removal or insertion
                        // applyAction made.
                        index = this.applyAction(index, hit);
                    }

                    ++index;
                    continue;
                }

                // index is not advanced here, because the next sprite shifts into this slot.
                this.removeElementAt(index);
            } catch (Exception ignored) {
                // On an exception the sprite stays in the list and the walk moves on.
                ++index;
            }
        }
    }

    /**
     * Returns {position, cell} for the first sprite in list order that passes the filters and
     * overlaps the source, or {0, -1} when none does.
     */
    private int[] findTarget(Sprite source) {
        Class sourceType = source.getClass();
        int[] hit = new int[]{0, -1};
        int count = this.size();

        for(int index = 0; index < count; ++index) {
            try {
                Sprite other = (Sprite)this.elementAt(index);
                Class otherType = other.getClass();
                // Skipped targets include: the source itself, dead sprites, explosions, hidden
                // enemies, and enemies with a non-zero direction. A bullet source also skips other
                // bullets, the player, and items whose frame is 2 or more. A player source skips
                // enemy kinds 7 and 8 and its own kind 1 or 2, variant 1 shots.
                if (other == source || other.health <= 0 || sourceType == this.bulletType && otherType == this.itemType && other.frame >= 2 || otherType == this.explosionType || otherType == this.enemyType && other.health < 0 || otherType == this.enemyType && other.direction != 0 || sourceType == this.bulletType && source.kind == 1 && otherType == this.bulletType || sourceType == this.bulletType && source.kind == 2 && otherType == this.bulletType || sourceType == this.bulletType && otherType == this.playerType || otherType == this.enemyType && other.hidden || sourceType == this.playerType && otherType == this.enemyType && (other.kind == 7 || other.kind == 8) || sourceType == this.playerType && otherType == this.bulletType && (other.kind == 1 && other.variant == 1 || other.kind == 2 && other.variant == 1)) {
                    continue;
                }

                // This tests the source's whole box against each of the other sprite's cells, so a
                // hit reports which cell was struck.
                hit[1] = source.overlapWith(other);
                if (hit[1] < 0) {
                    continue;
                }

                hit[0] = index;
                return hit;
            } catch (Exception ignored) {
            }
        }

        return hit;
    }
}
